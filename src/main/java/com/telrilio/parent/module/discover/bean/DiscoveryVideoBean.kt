/*
 * Models one discovery video template and turns it into and back from an Android Parcel.
 * writeToParcel and the Creator must handle the fields in the same order: the id first, then the
 * six strings.
 */
package com.telrilio.parent.module.discover.bean

import android.os.Parcel
import android.os.Parcelable

data class DiscoveryVideoBean(
        val discoveryVideoId: Int,
        val name: String?="",//模板标题
        val coverUrl: String?="",//模板封面地址
        val videoUrl: String?="",//模板视频地址
        val lv: String?="",//模板等级
        val lvText: String?="",//模板标签
        val intro: String?=""//模板简介
):Parcelable{
        override fun describeContents() = 0
        /**
         * Writes the id as an int, then each nullable string in declaration order.
         * createFromParcel reads them back in this exact order, so adding or reordering a field
         * means changing both methods.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(discoveryVideoId)
                dest.writeString(name)
                dest.writeString(coverUrl)
                dest.writeString(videoUrl)
                dest.writeString(lv)
                dest.writeString(lvText)
                dest.writeString(intro)

        }
        class Creator : Parcelable.Creator<DiscoveryVideoBean>{
                override fun newArray(size: Int) = arrayOfNulls<DiscoveryVideoBean>(size)
                /**
                 * Reads the values in the order writeToParcel wrote them. readString may return
                 * null, which the nullable fields accept.
                 */
                override fun createFromParcel(source: Parcel) = DiscoveryVideoBean(
                        discoveryVideoId = source.readInt()
                        ,name = source.readString()
                        ,coverUrl = source.readString()
                        ,videoUrl = source.readString()
                        ,lv = source.readString()
                        ,lvText = source.readString()
                        ,intro = source.readString()
                )
        }

        companion object {
                /**
                 * JvmField exposes CREATOR as a static field, which is the name Android's
                 * Parcelable mechanism looks up.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<DiscoveryVideoBean> = Creator()
        }

}
