/*
 * Describes a student's subject class with an optional course name, a phase number and the phase's
 * start and end seconds. The secondary constructor rebuilds an instance from a Parcel in the order
 * writeToParcel uses. Equality and hashing depend on instStudentCourseId alone.
 */
package com.telrilio.parent.module.study.bean

import android.os.Parcel
import android.os.Parcelable

/**
 *  description : 科目班级
 */
data class InstClass(
        val instStudentCourseId: Int,
        val instClassName: String?,
        val courseName: String? = null,
        val phase: Int = 0,
        val gmtPhaseStartSec: Long = 0,
        val gmtPhaseEndSec: Long = 0

) : Parcelable {

    /**
     * Reads int, string, string, int, long, long, which must stay in step with writeToParcel
     * below.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readLong(),
            source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(instStudentCourseId)
        writeString(instClassName)
        writeString(courseName)
        writeInt(phase)
        writeLong(gmtPhaseStartSec)
        writeLong(gmtPhaseEndSec)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InstClass

        if (instStudentCourseId != other.instStudentCourseId) return false

        return true
    }

    override fun hashCode(): Int {
        // Returns the id itself, consistent with equals comparing only that id; for example, id 42
        // hashes to 42.
        return instStudentCourseId
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstClass> = object : Parcelable.Creator<InstClass> {
            override fun createFromParcel(source: Parcel): InstClass = InstClass(source)
            override fun newArray(size: Int): Array<InstClass?> = arrayOfNulls(size)
        }
    }
}
