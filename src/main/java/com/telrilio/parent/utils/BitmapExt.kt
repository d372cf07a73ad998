/*
 * Logs a bitmap's size, its config and its memory in whole kilobytes under the tag BitmapMemory.
 */
package com.telrilio.parent.utils

import android.graphics.Bitmap
import android.util.Log

/**
 * 打印图片占用的内存大小。
 */
fun Bitmap.printMemory() {
    Log.d("BitmapMemory", "${width}x$height ${config} ${byteCount / 1024}KB")
}
