package com.telrilio.parent.module.extension.bean

/**
 * sortNo starts equal to type unless given explicitly.
 */
data class ExtensionEntity(
    val type: Int,
    val title: String? = null,
    val drawableResId: Int? = null,
    var childsongDatas: List<VideoSeriesBean>? = null,
    var cartoonDatas: List<VideoSeriesBean>? = null,
    var picbookDatas: List<PicbookDetailBean>? = null,
    var sortNo: Int = type
)
