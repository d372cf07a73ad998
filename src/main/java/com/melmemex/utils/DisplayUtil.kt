/*
 * Reads the platform status bar height in pixels, returning -1 when the system dimension resource
 * is not found.
 */
package com.melmemex.utils

import android.content.Context

val Context.statusBarHeight: Int
    get() {
        val id = applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            applicationContext.resources.getDimensionPixelSize(id)
        } else -1
    }
