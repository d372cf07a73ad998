package com.telrilio.parent.module.extension.bean

/**
 * Both lists default to null; readers must handle null as well as empty.
 */
data class VideoSeasonEntity(
    val type: Int,
    var videoSeasonData: List<VideoSeasonBean>? = null,
    var videoSeriesRecommendData: List<VideoSeriesBean>? = null
)
