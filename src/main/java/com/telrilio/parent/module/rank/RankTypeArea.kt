/*
 * Lists the allowed ranking-area strings, enforced only at compile time through StringDef, and
 * maps each one to a Chinese display label.
 */
package com.telrilio.parent.module.rank

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(value = [RankTypeArea.SCHOOL, RankTypeArea.CLASS, RankTypeArea.ALL])
annotation class RankTypeArea {

    companion object {
        const val SCHOOL = "inst"
        const val CLASS = "class"
        const val ALL = "country"

        /**
         * Unknown values get the class label.
         */
        fun parseChinese(typeArea: String) = when (typeArea) {
            SCHOOL -> "全校"
            CLASS -> "班级"
            ALL -> "全国"
            else -> "班级"
        }
    }

}
