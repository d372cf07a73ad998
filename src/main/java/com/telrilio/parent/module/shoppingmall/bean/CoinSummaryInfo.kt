/*
 * Holds three coin counters that can be passed through an Android Parcel, so writeToParcel and
 * CREATOR must use the same field order.
 */
package com.telrilio.parent.module.shoppingmall.bean

import android.os.Parcel
import android.os.Parcelable

data class CoinSummaryInfo(val coinQuantity: Int, val useCoin: Int, val totalCoin: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(coinQuantity)
        dest.writeInt(useCoin)
        dest.writeInt(totalCoin)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CoinSummaryInfo> {
            override fun createFromParcel(source: Parcel): CoinSummaryInfo {
                // Reads the three ints back in the order writeToParcel wrote them (coinQuantity,
                // useCoin, totalCoin), so reordering either side silently swaps values.
                return CoinSummaryInfo(source.readInt(), source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<CoinSummaryInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
