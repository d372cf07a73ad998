/*
 * Describes a playable track; each property defaults to an empty string or zero.
 */
package com.telrilio.parent.music

interface Song {
    val songId get() = ""
    val songUrl get() = ""
    val songName get() = ""
    val songCover get() = ""
    val songDuration get() = 0
}
