/*
 * Holds one monthly test phase of a class, filled from JSON and passed between Android components
 * as a Parcelable. Three JSON keys, gmtDeadlineSec, completedFlag and currentTaskFlag, map onto
 * differently named properties. The Parcel constructor and writeToParcel must keep the same field
 * order and types. If they differ, values shift into the wrong properties on read.
 */
package com.telrilio.parent.module.study.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MonthTest(
    val phase: Int, //	课程阶段序号
    val instClassId: Int, //	 班级ID
    val gmtPhaseStartSec: Long, //	课程阶段开始时间，单位秒
    val gmtPhaseEndSec: Long, //	课程阶段结束时间 ，单位秒
    @SerializedName("gmtDeadlineSec")
    val endTime: Long,    //截止时间
    @SerializedName("completedFlag")
    val isFinish: Boolean,  //是否完成
    @SerializedName("currentTaskFlag")
    val isCurrentTask: Boolean,  //是否当前任务
    val title: String?,
    val buttonText: String?,
    var needShowAnim: Boolean
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A boolean comes back true only
     * when its stored int is 1, so 0 gives false.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Each boolean is written as 1 or 0. Title and buttonText may be null, which writeString
     * accepts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(phase)
        writeInt(instClassId)
        writeLong(gmtPhaseStartSec)
        writeLong(gmtPhaseEndSec)
        writeLong(endTime)
        writeInt((if (isFinish) 1 else 0))
        writeInt((if (isCurrentTask) 1 else 0))
        writeString(title)
        writeString(buttonText)
        writeInt((if (needShowAnim) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonthTest> = object : Parcelable.Creator<MonthTest> {
            override fun createFromParcel(source: Parcel): MonthTest = MonthTest(source)
            override fun newArray(size: Int): Array<MonthTest?> = arrayOfNulls(size)
        }
    }
}
