/*
 * Lists the allowed ranking-period strings, enforced only at compile time through StringDef, and
 * maps each one to a Chinese board label.
 */
package com.telrilio.parent.module.rank

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(value = [RankTypeTime.DAY, RankTypeTime.WEEK, RankTypeTime.MONTH])
annotation class RankTypeTime {

    companion object {
        const val DAY = "day"
        const val WEEK = "week"
        const val MONTH = "month"

        /**
         * Unknown values get the daily label.
         */
        fun parseChinese(typeTime:String) = when (typeTime) {
            DAY -> "日榜"
            WEEK -> "周榜"
            MONTH -> "月榜"
            else -> "日榜"
        }
    }
}
