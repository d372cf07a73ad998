/*
 * Carries one picture book's details between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order through CREATOR. String fields go through writeString and readString directly. The
 * nullable Int fields star and playedBookCount are each written as a presence flag followed by the
 * value.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable

data class PicbookDetailBean(
        val bookId: Int,
        val name: String? = "",
        val coverUrl: String? = "",
        val lv: String? = "",
        val intro: String? = null,
        val star: Int? = 0,
        @StudyStatus
        val studyStatus: String? = null,
        val studyStatusText: String? = null,
        val playedBookCount: Int? = 0,
        val slogan: String? = null,
        val instWebsiteUrl: String? = null
) : Parcelable {
    /**
     * Each read here must match a write in writeToParcel at the same position, so reordering or
     * adding a field on one side shifts every later read.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(bookId)
        writeString(name)
        writeString(coverUrl)
        writeString(lv)
        writeString(intro)
        // For example, star = 3 writes 1 and then 3, while a null star writes only 0. The reader
        // then passes null, not the default 0.
        if (star != null) {
            writeInt(1)
            writeInt(star)
        } else {
            writeInt(0)
        }
        writeString(studyStatus)
        writeString(studyStatusText)
        if (playedBookCount != null) {
            writeInt(1)
            writeInt(playedBookCount)
        } else {
            writeInt(0)
        }
        writeString(slogan)
        writeString(instWebsiteUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PicbookDetailBean> = object : Parcelable.Creator<PicbookDetailBean> {
            override fun createFromParcel(source: Parcel): PicbookDetailBean = PicbookDetailBean(source)
            override fun newArray(size: Int): Array<PicbookDetailBean?> = arrayOfNulls(size)
        }
    }
}
