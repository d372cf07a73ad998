/*
 * Describes one video season and carries it across Android Parcels by hand. The season is written
 * and read as id, name, episode count and cover, in one fixed order.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable

data class VideoSeasonBean(
    val seasonId: Int,
    val name: String? = "",
    val episodeCount: Int,
    val coverUrl: String? = "",
) : Parcelable {

    /**
     * This order must match createFromParcel field for field, because a change to only one side
     * misreads every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(seasonId)
            writeString(name)
            writeInt(episodeCount)
            writeString(coverUrl)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Two seasons are the same when id and name match; count and cover are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoSeasonBean) {
            return false
        }

        return seasonId == other.seasonId && name == other.name
    }

    /**
     * The hash is built from the same two fields that equals compares, so equal seasons hash
     * alike, and a null name contributes 0.
     */
    override fun hashCode(): Int {
        var result = seasonId
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<VideoSeasonBean> {
        override fun createFromParcel(parcel: Parcel): VideoSeasonBean {
            return VideoSeasonBean(
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VideoSeasonBean?> {
            return arrayOfNulls(size)
        }
    }

}
