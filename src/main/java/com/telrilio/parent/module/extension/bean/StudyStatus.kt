/*
 * Marks a String field as holding one of the status constants below. Being SOURCE-retained, it
 * does not exist at runtime.
 */
package com.telrilio.parent.module.extension.bean

/**
 * @desc 学习状态
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD)
annotation class StudyStatus {

    companion object {

        const val VIEWED  = "VIEWED"
        const val PLAYED = "PLAYED"
        const val DOWNLOADED = "DOWNLOADED"
        const val COMPLETED = "COMPLETED"

    }
}
