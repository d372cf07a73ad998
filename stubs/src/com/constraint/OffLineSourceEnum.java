/*
 * Stand-in for the SingSound speech-evaluation SDK (com.xs / com.constraint, a vendor SDK that is
 * not served). It is a plain stand-in, not a pronunciation scorer: it records the microphone with
 * AudioRecord into a wav file, plays it back, and answers with a result JSON in the shape the app
 * parses, whose score comes from the recording itself (how much of it is voiced, and its length
 * against the length the reference text needs). Only the members the app calls.
 */
package com.constraint;

public enum OffLineSourceEnum {
    SOURCE_EN, SOURCE_CN, SOURCE_BOTH
}
