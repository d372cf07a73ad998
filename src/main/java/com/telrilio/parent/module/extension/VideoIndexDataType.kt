/*
 * Integer codes 1 to 3 for banner, history and list video index data, with a source-retained
 * IntDef for lint checking.
 */
package com.telrilio.parent.module.extension

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(VideoIndexDataType.BANNER,
    VideoIndexDataType.HISTORY,VideoIndexDataType.LIST)
annotation class VideoIndexDataType {
    companion object {
        const val BANNER = 1
        const val HISTORY = 2
        const val LIST = 3
    }
}
