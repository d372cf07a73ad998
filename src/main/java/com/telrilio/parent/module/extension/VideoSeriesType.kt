/*
 * Integer tags for the adapter's banner, history and series sections, checked by IntDef at compile
 * time and kept in source only.
 */
package com.telrilio.parent.module.extension

import androidx.annotation.IntDef

@IntDef(VideoSeriesType.BANNER, VideoSeriesType.HISTORY, VideoSeriesType.SERIES_CATEGORY)
@Retention(AnnotationRetention.SOURCE)
annotation class VideoSeriesType {
    companion object {
        const val BANNER = 1//轮播
        const val HISTORY = 2//最近观看列表
        const val SERIES_CATEGORY = 3//剧集分类列表
    }
}
