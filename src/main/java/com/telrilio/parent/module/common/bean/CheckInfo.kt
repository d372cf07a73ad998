/*
 * Parcelable points record parsed by Gson, with endTime read from the gmtDeadlineSec key. The
 * Parcel constructor reads fields in the exact order writeToParcel writes them, so both must
 * change together.
 */
package com.telrilio.parent.module.common.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Description:积分
 */
data class CheckInfo(val instClassId: Int, val courseLessonId: Int, @SerializedName("gmtDeadlineSec") val endTime: Long,
                     var needShowAnim: Boolean?, val coinQuantity: Int, val instStudentCourseId: Int) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(instClassId)
        writeInt(courseLessonId)
        writeLong(endTime)
        // writeValue and readValue keep a null needShowAnim, which writeInt could not carry.
        writeValue(needShowAnim)
        writeInt(coinQuantity)
        writeInt(instStudentCourseId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckInfo> = object : Parcelable.Creator<CheckInfo> {
            override fun createFromParcel(source: Parcel): CheckInfo = CheckInfo(source)
            override fun newArray(size: Int): Array<CheckInfo?> = arrayOfNulls(size)
        }
    }
}
