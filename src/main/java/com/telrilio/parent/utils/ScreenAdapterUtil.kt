/*
 * Reports whether the display has a cutout. Below API 28 it always returns false.
 */
package com.telrilio.parent.utils

import android.app.Activity
import android.os.Build

object ScreenAdapterUtil {
    /**
     * 屏幕是否有刘海(挖孔)。
     */
    @JvmStatic
    fun hasNotchScreen(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        // rootWindowInsets is null before the view is attached, and that case also returns false.
        val cutout = activity.window.decorView.rootWindowInsets?.displayCutout
        return cutout != null && cutout.boundingRects.isNotEmpty()
    }
}
