/*
 * Renders a view into a screen-sized ARGB bitmap and can write such a bitmap as a PNG file. The
 * view is either given directly or inflated from a layout without a parent. drawBitmap forces a
 * measure and layout at exact screen dimensions before drawing, so the view need not be attached
 * to a window. drawToFile chains drawBitmap with the companion's drawBitmapToFile. That function
 * picks a folder from the path argument or Build.BRAND and names the file from the name argument
 * or a millisecond timestamp.
 */
package com.telrilio.parent.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.parent.utils.log.LogUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class ViewUtil {
    private val rootView: View
    constructor(view: View) {
        rootView = view;
    }

    constructor(resId: Int, inflater: LayoutInflater) {
        // Inflating with a null root means the layout's root layout params are not applied.
        rootView = inflater.inflate(resId, null, false)
    }


    fun drawToFile(name: String? = null, path: String? = null,
                   quality: Int = 100): File? {

        // Renders at scale 1, so the bitmap matches the screen size.
        return drawBitmapToFile(drawBitmap(), name, path, quality);
    }

    fun drawBitmap(scale: Float = 1f): Bitmap {
        val screenWidth = ScreenUtils.getScreenWidth();
        val screenHeight = ScreenUtils.getScreenHeight();

        // EXACTLY specs force the view to the full screen size, whatever its own layout params
        // request.
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);
        rootView.measure(measuredWidth, measuredHeight);
        // Layout must follow measure so the view and its children have bounds before draw is
        // called.
        rootView.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight);

        // The bitmap takes the scaled size, so a 1080x1920 screen at scale 0.5 gives 540x960.
        // canvas.scale then shrinks the full-size drawing to fit it.
        val bitmap = Bitmap.createBitmap((screenWidth * scale).toInt(),
                (screenHeight * scale).toInt(), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        val canvas = Canvas(bitmap);
        canvas.scale(scale, scale);
        // Clears to full transparency, so areas the view leaves unpainted stay transparent in a
        // PNG.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        rootView.draw(canvas);
        return bitmap;
    }

    companion object {
        fun drawBitmapToFile(bitmap: Bitmap,
                             name: String? = null, path: String? = null,
                             quality: Int = 100): File? {
            // An explicit path is prefixed as given and needs its own trailing separator. For
            // example, path "/sdcard/x" with name "a" gives "/sdcard/xa.png".
            val root = path ?: when (Build.BRAND) {
                "xiaomi" -> Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).path + "/"
                "Huawei" -> Environment.getExternalStorageDirectory().path
                        .toString() + "/DCIM/Camera/"
                else -> Environment.getExternalStorageDirectory().path
                        .toString() + "/DCIM/"
            }

            // ".png" is always appended, so name should omit the extension. Without a name, a
            // yyyyMMddHHmmssSSS timestamp is used, which is unique only to the millisecond.
            val path = root +
                    (name ?: SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date())) + ".png";
            val file = File(path);
            if (file.exists()) {
                file.delete();
            }
            var out: BufferedOutputStream? = null
            try {
                out = BufferedOutputStream(FileOutputStream(file));
                // PNG is lossless, so compress ignores quality for this format.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                    out.flush();
                }
                return file;
            } catch (e: Exception) {
                // Any exception, such as a missing folder, returns null. The stream is still
                // closed in finally, where close errors are only logged.
                LogUtil.e("保存失败",e)

                return null;
            } finally {
                try {
                    out?.close()
                } catch (e: Exception) {
                    LogUtil.e("BufferedOutputStream 关闭失败",e)

                }
            }
        }


    }
}
