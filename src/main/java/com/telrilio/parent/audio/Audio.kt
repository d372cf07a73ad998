/*
 * Wraps an audio source path with a type code and a played flag, and makes it Parcelable so it can
 * pass between Android components. The factories pick the type code, 1 for a file path and 2 for
 * fromAssert. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.telrilio.parent.audio

import android.os.Parcel
import android.os.Parcelable

import java.io.File

class Audio : Parcelable {
    /**
     * 文件路径 或  本地资源路径
     */
    val path: String

    /**
     * 是否播放完成
     */
    var isPlayCompeleted: Boolean

    /**
     * The type code is set only at construction: 1 from either fromFile overload and 2 from
     * fromAssert.
     */
    val audioFileType: Int

    private constructor(filePath: String, audioFileType: Int = 1, isPaled: Boolean = false) {
        this.audioFileType = audioFileType
        this.path = filePath
        this.isPlayCompeleted = isPaled
    }


    /**
     * Reads path, type and flag in the order writeToParcel writes them; a null path string in the
     * parcel throws here.
     */
    constructor(`in`: Parcel) : this(`in`.readString()!!, `in`.readInt(), `in`.readInt() == 1)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(audioFileType)
        // The Boolean is stored as the int 1 or 0, and the Parcel constructor turns it back by
        // comparing with 1.
        dest.writeInt(if (isPlayCompeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(source: Parcel): Audio {
                return Audio(source)
            }

            override fun newArray(size: Int): Array<Audio?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromFile(path: String): Audio {
            return Audio(path)
        }

        @JvmStatic
        fun fromFile(file: File): Audio {
            return Audio(file.absolutePath)
        }

        @JvmStatic
        fun fromAssert(path: String): Audio {
            return Audio(path, 2)
        }
    }

}
