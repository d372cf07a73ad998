/*
 * Carries one recorded answer: a start time point in the course audio and the URL of the answer
 * audio, written to and read from a Parcel in that order.
 */
package com.telrilio.parent.module.media.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 学生看课录音记录
 *
 * @param audioStartTimePoint 课程音频开始时间点
 * @param answerAudioUrl 答题音频存放地址
 * */
data class StudentClassRecord(val audioStartTimePoint: Double, val answerAudioUrl: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(audioStartTimePoint)
        parcel.writeString(answerAudioUrl)
    }

    class Creator : Parcelable.Creator<StudentClassRecord> {
        override fun createFromParcel(parcel: Parcel): StudentClassRecord {
            // readString may return null, so the empty-string default applies only when the record
            // is built directly without a URL.
            return StudentClassRecord(parcel.readDouble(), parcel.readString())
        }

        override fun newArray(size: Int): Array<StudentClassRecord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudentClassRecord> = Creator()
    }
}
