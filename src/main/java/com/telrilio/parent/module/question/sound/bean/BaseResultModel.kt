/*
 * Holds a scored result for a piece of text (an overall score, per-character scores, and pronounce
 * and fluency values) and moves it through an Android Parcel and back. writeToParcel and
 * createFromParcel must keep exactly the same field order, because a Parcel is read back by
 * position, not by name.
 */
package com.telrilio.parent.module.question.sound.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
class BaseResultModel(
        var originText: String = "",
        var score: Double = 0.0,
        var scores: MutableList<SingleResultModel> = ArrayList(),
        var pronounce: Double = 0.0,
        var fluency: Double = 0.0) : Parcelable {

    /**
     * One character with its score, written and read as a string followed by a double.
     */
    class SingleResultModel(val char: String, val score: Double) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeString(char)
                writeDouble(score)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SingleResultModel> {
                // Reads the string first and then the double, matching writeToParcel; a null
                // string throws at the !! assertion.
                override fun createFromParcel(source: Parcel) = SingleResultModel(
                        source.readString()!!,
                        source.readDouble()
                )

                override fun newArray(size: Int): Array<SingleResultModel?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(originText)
            writeDouble(score)
            // The count is written before the entries so the reader knows how many to rebuild;
            // each entry writes its fields inline, with no marker between items.
            writeInt(scores.size)
            scores.forEach {
                it.writeToParcel(dest, 0)
            }
            writeDouble(pronounce)
            writeDouble(fluency)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseResultModel> {
            override fun createFromParcel(source: Parcel): BaseResultModel {
                return BaseResultModel(
                        source.readString()!!,
                        source.readDouble(),
                        MutableList(source.readInt()) {
                            SingleResultModel.CREATOR.createFromParcel(source)
                        },
                        source.readDouble(),
                        source.readDouble()
                )
            }

            override fun newArray(size: Int): Array<BaseResultModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
