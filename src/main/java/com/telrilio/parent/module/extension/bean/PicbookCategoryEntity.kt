package com.telrilio.parent.module.extension.bean

/**
 * sortNo defaults to the type value unless set explicitly.
 */
data class PicbookCategoryEntity(
    val type: Int,
    var title: String = "",
    var showMore: Boolean = true,
    var recentrData: List<PicbookDetailBean>? = null,
    var instData: List<PicbookDetailBean>? = null,
    var categoryData: List<PicbookCategoryBean>? = null,
    var sortNo: Int = type
)
