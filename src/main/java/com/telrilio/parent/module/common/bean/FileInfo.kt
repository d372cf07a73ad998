/*
 * Holds a file key and URL that can travel through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.telrilio.parent.module.common.bean

import android.os.Parcel
import android.os.Parcelable

data class FileInfo(val fileKey: String?, val fileUrl: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileKey)
        dest.writeString(fileUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileInfo> = object : Parcelable.Creator<FileInfo> {
            override fun createFromParcel(source: Parcel): FileInfo {
                return FileInfo(source)
            }

            override fun newArray(size: Int): Array<FileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the key and then the URL, matching writeToParcel. Reordering either side would swap
     * the two values.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

}
