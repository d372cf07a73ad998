/*
 * When subscribed, writes the bitmap as a PNG into a poster folder under the external cache
 * directory. It emits the saved File, or an error.
 */
package com.telrilio.parent.module.share

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils
import io.reactivex.Single
import java.io.File

fun generatePosterImage(context: Context, bitmap: Bitmap): Single<File> {
    // If externalCacheDir is null, the !! throws inside create, and RxJava delivers that as
    // onError.
    return Single.create<File> { emitter ->
        val path = context.externalCacheDir!!.absolutePath + "/poster/" + System.currentTimeMillis()
        val f = File("${path}.png")
        // the bitmap is recycled after saving
        if (ImageUtils.save(
                bitmap, f, Bitmap.CompressFormat.PNG, true
            )
        ) {
            emitter.onSuccess(f)
        } else {
            // A failed save is reported with a message-less IllegalStateException.
            emitter.onError(IllegalStateException())
        }
    }
}
