/*
 * Pairs a type code with optional lists of banner series, watch history and category series.
 */
package com.telrilio.parent.module.extension.bean

data class VideoSeriesEntity(
    val type: Int,
    var bannerData: MutableList<VideoSeriesBean>? = null,
    var historyData: MutableList<VideoWatchHistoryBean>? = null,
    var videoCategoryData: MutableList<VideoSeriesBean>? = null
)
