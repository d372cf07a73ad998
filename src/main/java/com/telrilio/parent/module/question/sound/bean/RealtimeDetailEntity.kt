/*
 * One entry of a realtime result: a char, its start, end and dur values, a score, and dp_type,
 * which defaults to -1.
 */
package com.telrilio.parent.module.question.sound.bean

import androidx.annotation.Keep

@Keep
data class RealtimeDetailEntity(val dp_type: Int = -1,
                                val char: String = "",
                                val start: Int = 0,
                                val end: Int = 0,
                                val dur: Int = 0,
                                val score: Int = 0)
