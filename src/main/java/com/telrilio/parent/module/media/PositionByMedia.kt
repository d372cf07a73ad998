package com.telrilio.parent.module.media

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * @description：记录媒体播放位置的数据保存
 */
@Parcelize
data class PositionByMedia(val mediaId: String,
                           val position: Long,
                           val dayOfYear: Int
) : Parcelable
