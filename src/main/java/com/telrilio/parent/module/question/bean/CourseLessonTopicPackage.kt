/*
 * Holds the media ids and answer for one lesson topic, plus a log of attempts in resultList.
 * chooseRight, chooseWrong and uploadVoiceResult append to that log, and reset empties it. The
 * Parcel constructor and writeToParcel carry every field, results included, in one fixed order.
 */
package com.telrilio.parent.module.question.bean

import android.os.Parcel
import android.os.Parcelable

//课时题目的配套资源包
data class CourseLessonTopicPackage(
    val courseLessonTopicId: Int = 0,
    val type: String = "",  //课时题类型
    val questionImageId: Int = 0, //提问图片
    val questionAudioId: Int = 0, //提问音频
    val correctImageId: Int = 0,  //正确反馈图片
    val correctAudioId: Int = 0,  //正确反馈音频
    val wrongImageIdList: List<Int> = emptyList(),   //错误反馈图片
    val wrongAudioIdList: List<Int> = emptyList(),   //错误反馈音频
    val wrongPromptAudioId: Int = 0,      //错误提示音频
    var answer: String = "",             //答案
    val trueOrFalse: Boolean = false,    //是或否
    val resultList: MutableList<AnswerResult> = mutableListOf() //答题记录，选择题只记录答对或答错，语音题只记录录音和分数
) : Parcelable {
    /**
     * Field order here must match writeToParcel. A null type or answer becomes "", and trueOrFalse
     * is true only when the stored int is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<Int>().also { parcel.readList(it, Int::class.java.classLoader) },
        mutableListOf<Int>().also { parcel.readList(it, Int::class.java.classLoader) },
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt() == 1,
        parcel.createTypedArrayList(AnswerResult.CREATOR) ?: mutableListOf()
    )

    /**
     * 记录选对
     */
    fun chooseRight() {
        // Each call appends rather than replaces, so a wrong answer followed by a right one leaves
        // two entries.
        resultList.add(ChoiceResult(courseLessonTopicId, true))
    }

    /**
     * 记录答错
     */
    fun chooseWrong() {
        resultList.add(ChoiceResult(courseLessonTopicId, false))
    }

    /**
     * 记录录音结果
     */
    fun uploadVoiceResult(score: Int, voicePath: String?) {
        resultList.add(VoiceResult(courseLessonTopicId, score, voicePath))
    }

    /**
     * 重置答题记录
     */
    fun reset() {
        // Clears only the attempt log; the topic's resource ids and answer stay as they are.
        resultList.clear()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseLessonTopicId)
        parcel.writeString(type)
        parcel.writeInt(questionImageId)
        parcel.writeInt(questionAudioId)
        parcel.writeInt(correctImageId)
        parcel.writeInt(correctAudioId)
        parcel.writeList(wrongImageIdList)
        parcel.writeList(wrongAudioIdList)
        parcel.writeInt(wrongPromptAudioId)
        parcel.writeString(answer)
        parcel.writeInt(if (trueOrFalse) 1 else 0)
        parcel.writeTypedList(resultList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseLessonTopicPackage> = object : Parcelable.Creator<CourseLessonTopicPackage> {
            override fun createFromParcel(source: Parcel): CourseLessonTopicPackage {
                return CourseLessonTopicPackage(source)
            }

            override fun newArray(size: Int): Array<CourseLessonTopicPackage?> {
                return arrayOfNulls(size)
            }
        }
    }

}
