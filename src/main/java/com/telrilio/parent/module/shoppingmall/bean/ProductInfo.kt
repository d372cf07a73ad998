/*
 * Commodity summary that can cross Parcel boundaries: writeToParcel writes seven fields, and
 * CREATOR reads them back in the same order.
 */
package com.telrilio.parent.module.shoppingmall.bean

import android.os.Parcel
import android.os.Parcelable

data class ProductInfo(val commodityId: Int, val name: String, val imageUrl: String? = "", val intro: String,
                       val coin: Int, val stock: Int, val exchange: Int)  : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(commodityId)
        dest.writeString(name)
        // imageUrl may be null, so a missing image round-trips as null; the empty-string default
        // applies only when the constructor argument is omitted.
        dest.writeString(imageUrl)
        dest.writeString(intro)
        dest.writeInt(coin)
        dest.writeInt(stock)
        dest.writeInt(exchange)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductInfo> {
            override fun createFromParcel(source: Parcel): ProductInfo {
                // name and intro come from non-null properties, so these assertions hold for
                // parcels written above, and a null at either position throws
                // NullPointerException.
                return ProductInfo(source.readInt(),source.readString()!!, source.readString(), source.readString()!!, source.readInt(),
                        source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<ProductInfo?> {
                return arrayOfNulls(size)
            }

        }
    }

}
