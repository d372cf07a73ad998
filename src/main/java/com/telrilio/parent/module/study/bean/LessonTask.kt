/*
 * Holds one lesson's display data and study status, mapped from JSON through Gson serialized
 * names. The defaults of 60 and true apply only when the constructor is called without those
 * arguments. equals and hashCode cover all ten properties.
 */
package com.telrilio.parent.module.study.bean

import com.google.gson.annotations.SerializedName

/**
 *  description :每节课信息
 */
data class LessonTask(
        val courseLessonId: Int,
        @SerializedName("courseLessonName")
        val name: String?,
        @SerializedName("formalLessonType")
        val lessonType: String?,
        @SerializedName("formalLessonTypeText")
        val lessonTypeText: String?,
        @SerializedName("studyStatus")
        val status: String?,
        @SerializedName("studyStatusText")
        val statusText: String?,
        val listenTitle: String?,
        val watchTitle: String?,
        val goalListenDuration: Int? = 60,
        var listenCompletedFlag:Boolean? = true
) {
    /**
     * Joins the id and the type with no separator. For example, id 12 with type "A" gives "12A",
     * and a null lessonType gives "12null".
     */
    fun getMediaUniqueId(): String {
        return "${courseLessonId}$lessonType"
    }

    /**
     * listenCompletedFlag is a var and takes part here and in hashCode, so mutating it changes the
     * hash of an instance already stored in a hash-based collection.
     */
    override fun equals(other: Any?): Boolean = this === other || other is LessonTask &&
            courseLessonId == other.courseLessonId &&
            name == other.name &&
            lessonType == other.lessonType &&
            lessonTypeText == other.lessonTypeText &&
            status == other.status &&
            statusText == other.statusText &&
            listenTitle == other.listenTitle &&
            watchTitle == other.watchTitle &&
            goalListenDuration == other.goalListenDuration &&
            listenCompletedFlag == other.listenCompletedFlag

    override fun hashCode(): Int {
        var result = courseLessonId
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (lessonType?.hashCode() ?: 0)
        result = 31 * result + (lessonTypeText?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (statusText?.hashCode() ?: 0)
        result = 31 * result + (listenTitle?.hashCode() ?: 0)
        result = 31 * result + (watchTitle?.hashCode() ?: 0)
        result = 31 * result + (goalListenDuration?.hashCode() ?: 0)
        result = 31 * result + (listenCompletedFlag?.hashCode() ?: 0)
        return result
    }
}
