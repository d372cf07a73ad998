/*
 * A hand-written Parcelable around one nullable Int. writeValue and readValue keep null apart from
 * 0 across the parcel, and CREATOR is the static field Android looks up to rebuild the object.
 */
package com.telrilio.parent.module.rank.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 当前学员在排行榜前三中的名次, 0 或空为不在前三。
 */
data class Top3Info(val ranking: Int? = null) : Parcelable {
    constructor(source: Parcel) : this(source.readValue(Int::class.java.classLoader) as Int?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(ranking)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Top3Info> = object : Parcelable.Creator<Top3Info> {
            override fun createFromParcel(source: Parcel): Top3Info = Top3Info(source)
            override fun newArray(size: Int): Array<Top3Info?> = arrayOfNulls(size)
        }
    }
}
