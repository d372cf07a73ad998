/*
 * Carries a picbook category (typeId, name and an optional list of PicbookDetailBean) across
 * Android Parcels. writeToParcel and Creator.createFromParcel must keep the same order: typeId,
 * name, a 0/1 presence marker, then, when present, a count and each book.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable

data class PicbookCategoryBean(
    val typeId: Int,
    val name: String? = "",
    val bookList: List<PicbookDetailBean>? = null
) : Parcelable {
    companion object {
        const val INST_TYPE = 1111
        @JvmField
        val CREATOR: Parcelable.Creator<PicbookCategoryBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(typeId)
        parcel.writeString(name)
        // Presence marker, then size and items of the nullable list
        if (bookList != null) {
            parcel.writeInt(1)
            parcel.writeInt(bookList.size)
            for (bean in bookList) {
                // Each book writes itself inline with no separator, so PicbookDetailBean.CREATOR
                // must read back exactly this layout.
                bean.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }


    class Creator : Parcelable.Creator<PicbookCategoryBean> {
        /**
         * Reads the fields back in write order. A marker of 0 gives a null list. Otherwise the
         * count sizes the ArrayList and sets how many books are read: marker 1 and count 2 read
         * two PicbookDetailBean in a row.
         */
        override fun createFromParcel(parcel: Parcel): PicbookCategoryBean {
            val typeId = parcel.readInt()
            val name = parcel.readString()
            val bookList: ArrayList<PicbookDetailBean>?
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                bookList = ArrayList(size)
                while (size != 0) {
                    bookList.add(PicbookDetailBean.CREATOR.createFromParcel(parcel))
                    size--
                }
            } else {
                bookList = null
            }
            return PicbookCategoryBean(typeId, name, bookList)
        }

        override fun newArray(size: Int): Array<PicbookCategoryBean?> {
            return arrayOfNulls(size)
        }
    }

}
