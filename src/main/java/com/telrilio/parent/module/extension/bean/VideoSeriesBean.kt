/*
 * Describes a video series with its seasons and parcels it by hand. The scalar fields are written
 * first, then the season list through VideoSeasonBean's own writer. createFromParcel must consume
 * exactly this sequence, so the two sides change together.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable

data class VideoSeriesBean(
    val seriesId: Int,
    val name: String? = "",
    val coverUrl: String? = "",
    val seasonCount: Int,
    val seasonList: List<VideoSeasonBean>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(seriesId)
            writeString(name)
            writeString(coverUrl)
            writeInt(seasonCount)
            // Presence flag for the list, followed by its size and items
            if (seasonList != null) {
                // A 1 marks a present list and a 0 marks a null one, so null comes back distinct
                // from empty; for example, an empty list writes 1 then 0.
                writeInt(1)
                writeInt(seasonList.size)
                seasonList.forEach { it.writeToParcel(this, 0) }
            } else {
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoSeriesBean> {
        override fun createFromParcel(parcel: Parcel): VideoSeriesBean {
            return VideoSeriesBean(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() != 0) mutableListOf<VideoSeasonBean>().apply {
                    val size = parcel.readInt()
                    // Reads back exactly the count that was written, rebuilding each season inline
                    // with VideoSeasonBean's creator, so the stream stays aligned for any later
                    // reads.
                    repeat(size) {
                        add(VideoSeasonBean.createFromParcel(parcel))
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<VideoSeriesBean?> {
            return arrayOfNulls(size)
        }
    }

}
