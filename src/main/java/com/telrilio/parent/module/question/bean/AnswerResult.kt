/*
 * Holds one recorded answer to a lesson topic and makes it Parcelable. The Parcel constructor
 * reads fields back in exactly the order writeToParcel writes them, and CREATOR links the two.
 */
package com.telrilio.parent.module.question.bean

import android.os.Parcel
import android.os.Parcelable

open class AnswerResult(
    open val answerType: String = "choice",      //选择 choice ， 语音 voice
    open val courseLessonTopicId: Int,
    open val correctFlag: Boolean? = null,     //选择对or选择错
    open val score: Int = 0,                  //语音评分
    open val voiceRecordPath: String? = null, //录音结果文件
    open var answeredAudioKey: String? = null, //作答的音频地址
    open var voiceFileUploaded: Boolean = false //已上传成功
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field by field. A null answerType falls back to "choice",
     * and the last int yields true only when it is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "choice",
        parcel.readInt(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answerType)
        parcel.writeInt(courseLessonTopicId)
        // writeValue paired with readValue keeps a null correctFlag null instead of turning it
        // into false.
        parcel.writeValue(correctFlag)
        parcel.writeInt(score)
        parcel.writeString(voiceRecordPath)
        parcel.writeString(answeredAudioKey)
        parcel.writeInt(if (voiceFileUploaded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the platform needs to find the
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AnswerResult> = object : Parcelable.Creator<AnswerResult> {

            override fun createFromParcel(source: Parcel): AnswerResult {
                return AnswerResult(source)
            }

            override fun newArray(size: Int): Array<AnswerResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
