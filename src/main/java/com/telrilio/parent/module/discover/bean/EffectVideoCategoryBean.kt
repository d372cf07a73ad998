/*
 * Groups discovery videos under a code and text and flattens them into a Parcel. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order: code, text, a
 * list-present flag, then the size and the items.
 */
package com.telrilio.parent.module.discover.bean

import android.os.Parcel
import android.os.Parcelable

data class EffectVideoCategoryBean(
        val code: String? = "", val text: String? = "",
        val videoList: MutableList<DiscoveryVideoBean>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(text)
        videoList.let {
            // Flag 0 lets the reader restore null. An empty list writes 1 and then size 0, so it
            // comes back empty, not null.
            parcel.writeInt(if (videoList != null) 1 else 0)
            videoList?.let {
                parcel.writeInt(videoList.size)
                videoList.forEach {
                    // Items are written inline and read back by DiscoveryVideoBean.CREATOR, so
                    // both classes must keep their field order in step.
                    it.writeToParcel(parcel, 0)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<EffectVideoCategoryBean> {
        override fun createFromParcel(`in`: Parcel): EffectVideoCategoryBean? {
            val code = `in`.readString()
            val text = `in`.readString()
            val tmpTagList =
                    `in`.readInt().let {
                        // Example: a flag of 1, a size of 2 and then two items give a two-element
                        // list; a flag of 0 gives null and no size is read.
                        if (it != 0) {
                            val size = `in`.readInt()
                            val inList = mutableListOf<DiscoveryVideoBean>()
                            (0 until size).forEach { _ ->
                                val item = DiscoveryVideoBean.CREATOR.createFromParcel(`in`)
                                inList.add(item)
                            }
                            inList
                        } else null
                    }
            return EffectVideoCategoryBean(code, text, tmpTagList)
        }

        override fun newArray(size: Int): Array<EffectVideoCategoryBean?>? {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = EffectVideoCategoryBean.Creator()
    }
}
