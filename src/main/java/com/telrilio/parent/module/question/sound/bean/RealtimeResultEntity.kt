/*
 * A realtime result with result_desc, eof (default -1), result_type and realtime_details, which
 * may be null despite its empty-list default.
 */
package com.telrilio.parent.module.question.sound.bean

import androidx.annotation.Keep

@Keep
data class RealtimeResultEntity(val result_desc: String = "",
                                val eof: Int = -1,
                                val realtime_details: List<RealtimeDetailEntity>? = ArrayList(),
                                val result_type: Int = 0
)
