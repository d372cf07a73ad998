/*
 * Holds one list section: a type and title, flags, and optional recentrData, instData or
 * categoryData lists. sortNo defaults to type.
 */
package com.telrilio.parent.module.extension.bean

data class PicbookCategoryEntity(
    val type: Int,
    var title: String = "",
    var showMore: Boolean = true,
    var recentrData: MutableList<PicbookDetailBean>? = null,
    var instData: MutableList<PicbookDetailBean>? = null,
    var categoryData: MutableList<PicbookCategoryBean>? = null,
    var sortNo: Int = type
)
