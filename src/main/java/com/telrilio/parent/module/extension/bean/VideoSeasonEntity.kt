/*
 * Pairs a type code with optional lists of seasons and recommended series.
 */
package com.telrilio.parent.module.extension.bean

data class VideoSeasonEntity(
    val type: Int,
    var videoSeasonData: MutableList<VideoSeasonBean>? = null,
    var videoSeriesRecommendData: MutableList<VideoSeriesBean>? = null
)
