package com.telrilio.parent.module.extension.bean

/**
 * All three lists default to null rather than empty.
 */
data class VideoSeriesEntity(
    val type: Int,
    var bannerData: List<VideoSeriesBean>? = null,
    var historyData: List<VideoWatchHistoryBean>? = null,
    var videoCategoryData: List<VideoSeriesBean>? = null
)
