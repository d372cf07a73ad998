/*
 * Holds an audio source as a path plus a numeric type, and passes it between Android components as
 * a Parcelable. The constructor is private, so callers build instances through the factory
 * methods, and each factory fixes the type. The parcel constructor reads the path and then the
 * type, the same order writeToParcel writes them, so the two must change together.
 */
package com.telrilio.parent.player

import android.os.Parcel
import android.os.Parcelable
import java.io.File

// audioFileType: 1 = local file, 2 = asset, 3 = network
data class Media private constructor(val path: String?, val audioFileType: Int = 1) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = object : Parcelable.Creator<Media> {
            override fun createFromParcel(source: Parcel): Media = Media(source)
            override fun newArray(size: Int): Array<Media?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromFile(path: String?): Media {
            // Leaves the type at its default of 1, a local file.
            return Media(path)
        }

        @JvmStatic
        fun fromFile(file: File): Media {
            return Media(file.absolutePath)
        }

        @JvmStatic
        fun fromNet(path: String?): Media {
            return Media(path, 3)
        }

        @JvmStatic
        fun fromAssert(path: String): Media {
            return Media(path, 2)
        }
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        writeInt(audioFileType)
    }

    override fun describeContents() = 0
}
