/*
 * Holds one read-along evaluation result as a Parcelable so it can pass between components. Fields
 * are written in a fixed order and read back in that order by the Parcel constructor. The nested
 * Detail list is written as a presence flag and a size, then each element in turn.
 */
package com.telrilio.parent.module.extension.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.parent.module.question.sound.bean.FullEvaluationResultBean

//跟读评测结果
data class PicbookFollowResultBean(
    val bookContentId: Int,
    var readAudioKey: String? = null,//跟读录音key
    val score: Int = 0,
    val wordList: List<FullEvaluationResultBean.Result.Detail>? = null, //评测结果明细
    //录音文件地址，用于重播，不参与序列化
    @Transient
    var readAudioLocalFilePath: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readInt(),
        if (source.readInt() != 0) {
            // For example, flag 1 and size 2 make the constructor read exactly two Detail entries
            // through Detail.CREATOR.
            val size = source.readInt()
            ArrayList<FullEvaluationResultBean.Result.Detail>(size).apply {
                repeat(size) {
                    add(FullEvaluationResultBean.Result.Detail.CREATOR.createFromParcel(source))
                }
            }
        } else {
            // Flag 0 yields a null list. An empty list writes 1 and then 0, so it reads back as an
            // empty ArrayList.
            null
        },
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(bookContentId)
        writeString(readAudioKey)
        writeInt(score)
        if (wordList != null) {
            writeInt(1)
            writeInt(wordList.size)
            wordList.forEach {
                // Each Detail writes itself inline, so its layout must match what
                // Detail.CREATOR.createFromParcel consumes.
                it.writeToParcel(dest, 0)
            }
        } else {
            writeInt(0)
        }
        // This value goes through the Parcel despite @Transient and pairs with the last readString
        // in the constructor.
        writeString(readAudioLocalFilePath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PicbookFollowResultBean> =
            object : Parcelable.Creator<PicbookFollowResultBean> {
                override fun createFromParcel(source: Parcel): PicbookFollowResultBean =
                    PicbookFollowResultBean(source)

                override fun newArray(size: Int): Array<PicbookFollowResultBean?> = arrayOfNulls(size)
            }
    }
}
