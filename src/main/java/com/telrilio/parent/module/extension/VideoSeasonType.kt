/*
 * Tags each adapter entity as a season list (1) or a series recommendation list (2); @IntDef
 * limits annotated ints to these.
 */
package com.telrilio.parent.module.extension

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(VideoSeasonType.SEASON_CATEGORY, VideoSeasonType.SERIES_RECOMMEND)
annotation class VideoSeasonType {
    companion object {
        const val SEASON_CATEGORY = 1

        const val SERIES_RECOMMEND = 2
    }
}
