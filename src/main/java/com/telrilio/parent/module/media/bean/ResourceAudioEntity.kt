/*
 * Wraps one audio resource so the player can treat it as a Song, the app as a BaseResourceEntity,
 * and Android can pass it in a Parcel. The Song properties and the resource getters read the same
 * fields: the URL, the duration in seconds turned into milliseconds, and a name joining the lesson
 * name with the LessonType title. writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package com.telrilio.parent.module.media.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.parent.module.study.LessonType
import com.telrilio.parent.music.Song

/**
 * 课堂录音音频-实体
 */
data class ResourceAudioEntity(
        val audioUrl: String,
        val audioDuration: Double,
        var courseName: String? = null,
        var coverUrl: String? = null,
        var courseLessonName: String? = null,
        var courseLessonId: Int? = null,
        var formalLessonType: String? = null,
        //口语作答-录音数据
        var instClassLessonAudioList: List<StudentClassRecord>? = null
) : Song, BaseResourceEntity, Parcelable {

    /**
     * Joins the lesson id and the lesson type as text, so id 12 with type "A" gives "12A"; a null
     * id becomes the text "null".
     */
    override val songId: String get() {
        return courseLessonId.toString() + formalLessonType
    }

    override val songUrl: String get() {
        return audioUrl
    }

    override val songName: String get() {
        return "$courseLessonName-${LessonType.parse(formalLessonType).title}"
    }

    override val songCover: String get() {
        return coverUrl ?: ""
    }

    /**
     * Seconds become milliseconds and the fraction is dropped: 12.3456 gives 12345.
     */
    override val songDuration: Int get() {
        return (audioDuration * 1000).toInt()
    }

    override fun getType(): String = "\u542c"

    override fun getDuration(): Long {
        return (audioDuration * 1000).toLong()
    }

    override fun getUrl(): String {
        return audioUrl
    }

    override fun getName(): String {
        return "$courseLessonName-${LessonType.parse(formalLessonType).title}"
    }

    /**
     * 查询当前位置是否有口语作答录音
     */
    fun checkAnyRecord(startTime: Int): String? {
        // With no record list the answer is null. Otherwise the first record whose start point,
        // cut to an Int, equals startTime gives its answer URL.
        val list = instClassLessonAudioList ?: return null
        for (item in list) {
            if (item.audioStartTimePoint.toInt() == startTime) {
                return item.answerAudioUrl
            }
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(audioUrl)
        dest.writeDouble(audioDuration)
        dest.writeString(courseName)
        dest.writeString(coverUrl)
        dest.writeString(courseLessonName)
        // writeValue keeps a null id apart from a number, to match the readValue cast to Int? on
        // the reading side.
        dest.writeValue(courseLessonId)
        dest.writeString(formalLessonType)
        dest.writeList(instClassLessonAudioList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceAudioEntity> = object : Parcelable.Creator<ResourceAudioEntity> {
            override fun createFromParcel(source: Parcel): ResourceAudioEntity {
                return ResourceAudioEntity(source)
            }

            override fun newArray(size: Int): Array<ResourceAudioEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later field.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
            source.readString(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            ArrayList<StudentClassRecord>().apply {
                source.readList(this, StudentClassRecord::class.java.classLoader)
            }
    )
}
