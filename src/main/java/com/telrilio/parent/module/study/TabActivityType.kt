/*
 * Marks int fields and parameters that must hold one of the two tab screen constants below.
 * Because retention is SOURCE, the allowed set is checked only at build time.
 */
package com.telrilio.parent.module.study

import androidx.annotation.IntDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@IntDef(TabActivityType.STUDYREPORT, TabActivityType.MYTASKLIST)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class TabActivityType {
    companion object {
        const val MYTASKLIST = 0
        const val STUDYREPORT = 1
    }
}
