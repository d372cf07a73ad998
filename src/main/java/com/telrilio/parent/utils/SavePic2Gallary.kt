/*
 * Writes a bitmap as a full-quality JPEG into a DCIM folder on external storage, registers it with
 * MediaStore and asks the media scanner to index the path. The folder depends on Build.BRAND. Any
 * existing file with the same name is removed before writing. Toasts report the outcome only when
 * showToast is set.
 */
package com.telrilio.parent.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.telrilio.parent.utils.log.LogUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

val TAG = "SavePic2Gallary";
/**
 * Returns the File for the computed path. FileNotFoundException and IOException are caught here,
 * logged and, if showToast is set, shown as toasts instead of being thrown.
 */
fun saveBitmap(context: Context, bitmap: Bitmap?,
               picName: String, showToast: Boolean = false): File? {
    Log.d(TAG, "Build.BRAND============" + Build.BRAND);
    // The brand is matched by exact, case-sensitive string. For example, brand "xiaomi" with
    // picName "a.jpg" gives "<public DCIM>/a.jpg", while any unmatched brand gives "<external
    // root>/DCIM/a.jpg".
    val path = when {
        Build.BRAND == "xiaomi" -> Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).path + "/" + picName
        Build.BRAND == "Huawei" -> Environment.getExternalStorageDirectory().path
                .toString() + "/DCIM/Camera/" + picName
        else -> Environment.getExternalStorageDirectory().path.toString() +
                "/DCIM/" + picName
    }
    var file = File(path);
    if (file.exists()) {
        file.delete();
    }
    try {
        val out = FileOutputStream(file);
        try {
            // A null bitmap, or a failed compress, skips the flush, the MediaStore insert and the toast.
            if (bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out) == true) {
                out.flush();
                out.close();

                // Registers the written file with MediaStore, using picName as its title and no
                // description.
                MediaStore.Images.Media.insertImage(context.contentResolver,
                        file.absolutePath, picName, null);
                if (showToast) {
                    ToastUtils.showShort("保存成功");
                }
            }
        } finally {
            out.close();
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace();
        if (showToast) {
            ToastUtils.showShort("保存失败，请打开存储权限");
        }
    } catch (e: IOException) {
        e.printStackTrace();
        if (showToast) {
            ToastUtils.showShort("保存失败");
        }
        LogUtil.e("保存失败 " + e.message)
    }
    // This runs after the try/catch, so the scan request is sent for the path whenever the method
    // gets this far.
    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
    return file;
}
