package com.telrilio.parent.module.rank.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 已开课的班级。
 */
@Parcelize
data class ClassInfo(
    val instClassId: Int = 0,
    val instClassName: String? = null
) : Parcelable
