/*
 * Turns a Base64 image into a PNG file in the public DCIM folder and reports the outcome to an
 * optional listener, once per call. getBase64FromWebView first strips a web-view data string down
 * to its Base64 part.
 */
package com.melmemex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import com.blankj.utilcode.util.ImageUtils
import java.io.File
import java.util.UUID

fun saveBase64Image(
    imageBase64: String?,
    onPhotoSaveListener: OnPhotoSaveListener? = null
) {
    if (!TextUtils.isEmpty(imageBase64)) {
        // Malformed Base64 throws IllegalArgumentException, which is reported as a failure before
        // the function returns early.
        val imageBytes = try {
            Base64.decode(imageBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            onPhotoSaveListener?.onPhotoSaveFail()
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        if (bitmap != null) {
            //先存储到本地
            val downloadPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (!downloadPath.exists()) {
                downloadPath.mkdir()
            }
            // A random UUID name keeps each save from overwriting an earlier one.
            val fileName = "${UUID.randomUUID()}.png"
            val file = File(downloadPath, fileName)
            if(ImageUtils.save(bitmap,file,Bitmap.CompressFormat.PNG,true)){
                onPhotoSaveListener?.onPhotoSaveSuccess(file)
            }else{
                onPhotoSaveListener?.onPhotoSaveFail()
            }
        } else {
            //生成图片失败
            onPhotoSaveListener?.onPhotoSaveFail()
        }
    } else {
        onPhotoSaveListener?.onPhotoSaveFail()
    }
}

fun getBase64FromWebView(imageExtra: String?) :String?{
    // For "data:image/png;base64,AAAA" the split gives the header and "AAAA", and index 1 is
    // returned; null comes back when the input is null or has no comma.
    val base64Image = imageExtra?.split(",")
    return base64Image?.getOrNull(1)
}
