/*
 * Draws text as a square QR code bitmap using ZXing.
 */
package com.telrilio.parent.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object ZxingUtils {
    /**
     * 生成二维码图片, 内容为空或生成失败返回 null。
     */
    @JvmStatic
    @JvmOverloads
    fun createQRCode(content: String?, size: Int = 300, margin: Int = 1): Bitmap? {
        // Null or empty content returns null before any encoding.
        if (content.isNullOrEmpty()) return null
        return try {
            // UTF-8 lets non-ASCII content be encoded; MARGIN sets the width of the blank border
            // in modules.
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to margin)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // Pixel i sits at column i % size and row i / size, the row-major order that
            // createBitmap expects; e.g. with size 300, i = 301 reads column 1, row 1.
            val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }
}
