/*
 * Teacher message entry whose identity rests on instTeacherMsgId alone.
 */
package com.telrilio.parent.module.common.bean

data class StudyLetterEntity(
    val instTeacherStudentMsgId: Int?,
    val instTeacherMsgId: Int,
    val instClassLessonId: Int,
    val title: String? = null,
    val teacherRealName: String? = null,
    val instClassName: String? = null,
    val readFlag: Boolean,
    val gmtSendSec: Int
) {
    /**
     * Equality and hash use only instTeacherMsgId. So two entries with the same id but a different
     * readFlag or title count as equal, for example in a Set.
     */
    override fun hashCode(): Int {
        return instTeacherMsgId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check means an instance of another class never equals this one.
        if (other == null || javaClass !== other.javaClass) return false

        return instTeacherMsgId.equals((other as StudyLetterEntity).instTeacherMsgId)
    }
}
