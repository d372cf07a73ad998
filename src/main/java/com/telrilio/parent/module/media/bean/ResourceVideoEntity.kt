/*
 * Holds one lesson video resource, read from JSON (isCompleted comes from the completedFlag key)
 * and passed between Android components as a Parcelable. It exposes its URL, duration and display
 * name through BaseResourceEntity. Two videos count as the same when material id, lesson id and
 * formalLessonType match, and hashCode is built from a uniqueId string over those same fields.
 */
package com.telrilio.parent.module.media.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telrilio.parent.module.study.LessonType

/**
 * 课程资源视频
 * @see LessonType 当前视频的课程类型
 * @see ResourceVideoEntity.isCompleted 是否完成,true完成
 * */
data class ResourceVideoEntity(
    val videoKey: String?,
    val videoUrl: String?,
    val videoDuration: Double,
    val courseMaterialId: Int,
    val courseMaterialName: String?,
    var watchedCount: Int,
    var courseName: String?,
    var coverUrl: String?,
    var courseLessonName: String?,
    var courseLessonId: Int?,
    var formalLessonType: String?,
    var instClassId: Int?,
    @SerializedName("completedFlag")
    val isCompleted: Boolean
) : BaseResourceEntity, Parcelable {
    override fun getUrl(): String? = videoUrl

    /**
     * Scales videoDuration by 1000 and truncates toward zero, so 12.3456 gives 12345.
     */
    override fun getDuration(): Long = (videoDuration * 1000).toLong()

    /**
     * Joins the lesson name and the lesson type title with a hyphen; a null courseLessonName
     * prints as "null".
     */
    override fun getName(): String? = "$courseLessonName-${LessonType.parse(formalLessonType).title}"

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other or later fields are misread.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readDouble(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(videoKey)
        writeString(videoUrl)
        writeDouble(videoDuration)
        writeInt(courseMaterialId)
        writeString(courseMaterialName)
        writeInt(watchedCount)
        writeString(courseName)
        writeString(coverUrl)
        writeString(courseLessonName)
        // writeValue keeps null distinct from 0 for the nullable ids, matching readValue in the
        // Parcel constructor.
        writeValue(courseLessonId)
        writeString(formalLessonType)
        writeValue(instClassId)
        writeInt((if (isCompleted) 1 else 0))
    }

    override fun describeContents() = 0

    /**
     * Replaces the data-class equality, so entries differing only in watchedCount, URL or cover
     * still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ResourceVideoEntity) {
            courseMaterialId == other.courseMaterialId && courseLessonId == other.courseLessonId &&
                formalLessonType == other.formalLessonType
        } else false
    }

    /**
     * Stays consistent with equals because uniqueId uses the same three fields; for example,
     * material 7, lesson null and type "A" give "7_null_A".
     */
    override fun hashCode(): Int = uniqueId.hashCode()

    /** 课程唯一标识 */
    val uniqueId: String
        get() = "${courseMaterialId}_${courseLessonId}_$formalLessonType"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceVideoEntity> =
            object : Parcelable.Creator<ResourceVideoEntity> {
                override fun createFromParcel(source: Parcel): ResourceVideoEntity =
                    ResourceVideoEntity(source)

                override fun newArray(size: Int): Array<ResourceVideoEntity?> =
                    arrayOfNulls(size)
            }
    }

    override fun getType(): String = "看"
}
