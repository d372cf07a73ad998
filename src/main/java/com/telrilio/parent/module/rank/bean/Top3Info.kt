package com.telrilio.parent.module.rank.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 当前学员在排行榜前三中的名次, 0 或空为不在前三。
 */
@Parcelize
data class Top3Info(val ranking: Int? = null) : Parcelable
