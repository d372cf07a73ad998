package com.telrilio.parent.module.rank.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 排行榜中的一名学员: 名次文字(未上榜为"未上榜")、听力时长(分钟)。
 */
@Parcelize
data class RankInfo(
    val instStudentId: Int = 0,
    val realName: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val rankingText: String? = null,
    val durationMin: Long = 0
) : Parcelable
