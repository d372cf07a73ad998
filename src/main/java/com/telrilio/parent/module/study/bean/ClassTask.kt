/*
 * Holds one class's listening and watching progress against its goals, plus a coin count and
 * completion and reward flags, mapped from JSON fields through Gson serialized names. Instances
 * travel between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * must handle the fields in the same order.
 */
package com.telrilio.parent.module.study.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClassTask(
        val instClassId: Int,
        val courseName: String?,
        val listenDuration: Long,
        val goalListenDuration: Long,
        val watchedCount: Long,
        val goalWatchedCount: Long,
        //金币
        val coinQuantity: Int,
        //是否完成
        val completedFlag: Boolean,
        @SerializedName("listenCompletedFlag")
        val isListenCompleted: Boolean,
        @SerializedName("watchCompletedFlag")
        val isWatchCompleted: Boolean,

        @SerializedName("instStudentCourseId")
        val instStudentCourseId: Int,
        @SerializedName("instClassName")
        val className: String?,

        //是否领取了宝箱
        @SerializedName("receivedFlag")
        val isReceivedGift: Boolean
) : Parcelable {
    /**
     * Compares only instStudentCourseId and className. Two tasks with equal ids but different
     * progress, coins or flags are therefore equal, so a collection lookup finds the stale entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClassTask

        if (instStudentCourseId != other.instStudentCourseId) return false
        if (className != other.className) return false

        return true
    }

    override fun hashCode(): Int {
        var result = instStudentCourseId
        // Mixes the same two fields that equals compares, and a null className adds 0; for
        // example, id 5 with a null name hashes to 31*5+0 = 155.
        result = 31 * result + (className?.hashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    /**
     * This sequence is the parcel layout. Creator reads values back positionally, so reordering,
     * adding or removing a write here without the matching read shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(instClassId)
        writeString(courseName)
        writeLong(listenDuration)
        writeLong(goalListenDuration)
        writeLong(watchedCount)
        writeLong(goalWatchedCount)
        writeInt(coinQuantity)
        // Parcel has no boolean write here, so each flag goes out as the int 1 or 0.
        writeInt((if (completedFlag) 1 else 0))
        writeInt((if (isListenCompleted) 1 else 0))
        writeInt((if (isWatchCompleted) 1 else 0))
        writeInt(instStudentCourseId)
        writeString(className)
        writeInt((if (isReceivedGift) 1 else 0))
    }

    class Creator : Parcelable.Creator<ClassTask> {
        /**
         * Arguments follow the constructor order, which matches the write order. Any nonzero int
         * read back becomes true.
         */
        override fun createFromParcel(source: Parcel): ClassTask = ClassTask(
                source.readInt(),
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readLong(),
                source.readLong(),
                source.readInt(),
                0 != source.readInt(),
                0 != source.readInt(),
                0 != source.readInt(),
                source.readInt(),
                source.readString(),
                0 != source.readInt()
        )

        override fun newArray(size: Int): Array<ClassTask?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassTask> = Creator()
    }

}
