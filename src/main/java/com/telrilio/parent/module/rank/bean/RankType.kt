package com.telrilio.parent.module.rank.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 排行榜类型: 范围(RankTypeArea)+时间(RankTypeTime)。
 */
@Parcelize
data class RankType(val areaType: String, val timeType: String) : Parcelable
