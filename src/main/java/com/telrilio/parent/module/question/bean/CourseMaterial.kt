/*
 * Describes one course file by id, URL, checksum and local path. It passes through a Parcel by
 * writing and reading the four fields in the same order.
 */
package com.telrilio.parent.module.question.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseMaterial(
    val courseMaterialId: Int,
    val fileUrl: String?,
    val fileMd5: String?,
    var filePath: String?
) : Parcelable {
    /**
     * Strings go through readString, so a null URL, checksum or path comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseMaterialId)
        parcel.writeString(fileUrl)
        parcel.writeString(fileMd5)
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseMaterial> = object : Parcelable.Creator<CourseMaterial> {
            override fun createFromParcel(source: Parcel): CourseMaterial {
                return CourseMaterial(source)
            }

            override fun newArray(size: Int): Array<CourseMaterial?> {
                return arrayOfNulls(size)
            }
        }
    }
}
