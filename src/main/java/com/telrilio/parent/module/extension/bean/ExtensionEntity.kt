/*
 * Describes one extension section; sortNo defaults to type, so ordering follows type unless
 * reassigned.
 */
package com.telrilio.parent.module.extension.bean

data class ExtensionEntity(
    val type: Int,
    val title: String? = null,
    val drawableResId: Int? = null,
    var childsongDatas: MutableList<VideoSeriesBean>? = null,
    var cartoonDatas: MutableList<VideoSeriesBean>? = null,
    var picbookDatas: MutableList<PicbookDetailBean>? = null,
    var sortNo: Int = type
)
