/*
 * Carries one picbook page (id, image URL, sentence, audio URL and an optional last evaluation
 * result) across Android Parcels. Creator.createFromParcel reads the four plain fields in the
 * order writeToParcel writes them, then reads a 0/1 marker that decides whether a
 * PicbookFollowResultBean follows.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable

data class PicbookContentBean(
    val bookContentId: Int,
    val imageUrl: String?,
    val sentence: String?,
    val audioUrl: String?,
    @Transient
    var lastEvaluationResult: PicbookFollowResultBean? = null
) :
    Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PicbookContentBean> = Creator()
    }



    class Creator : Parcelable.Creator<PicbookContentBean> {
        override fun createFromParcel(parcel: Parcel): PicbookContentBean {
            // The arguments follow the constructor order, and Kotlin evaluates them left to right,
            // so each read lines up with the written layout.
            return PicbookContentBean(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) PicbookFollowResultBean.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PicbookContentBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookContentId)
        parcel.writeString(imageUrl)
        parcel.writeString(sentence)
        parcel.writeString(audioUrl)
        // Presence marker, then the nullable result itself
        val result = lastEvaluationResult
        if (result != null) {
            parcel.writeInt(1)
            result.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

}
