/*
 * Defines the three allowed study status strings as a source-only string-def annotation, so
 * parameters marked @StudyStatus are lint-checked against them, and maps a status to its Chinese
 * label.
 */
package com.telrilio.parent.module.meida

import androidx.annotation.StringDef

@StringDef(
    StudyStatus.NOT_STARTED, StudyStatus.STUDY,
    StudyStatus.REVIEW
)
@Retention(AnnotationRetention.SOURCE)
annotation class StudyStatus() {
    companion object {
        /**未开始*/
        const val NOT_STARTED = "not_started"

        /**学习*/
        const val STUDY = "study"

        /**复习*/
        const val REVIEW = "review"

        /**
         * Only STUDY and REVIEW get their own labels; NOT_STARTED and any unknown string both fall
         * through to 未开始.
         */
        fun parseChinese(@StudyStatus studyType: String): String {
            return when (studyType) {
                STUDY -> {
                    "学习"
                }
                REVIEW -> {
                    "复习"
                }
                else -> {
                    "未开始"
                }
            }
        }

    }
}
