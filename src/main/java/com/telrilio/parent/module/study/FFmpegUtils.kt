/*
 * Returns a Single that, on subscription, logs the start, builds an output path from a random UUID
 * and ".mp4" under the app's external cache directory, and logs the input paths, the output path
 * and videoLength.
 */
package com.telrilio.parent.module.study

import android.content.Context
import com.jiongbull.jlog.JLog
import io.reactivex.Single
import java.io.File
import java.util.UUID

fun videoComposition(
    context: Context,
    videoPath: String,
    recordVideoPath: String?,
    videoLength: Int,
    progressListener: ((progress: Float) -> Unit)? = null
): Single<String> {
    return Single.create<String> {
        JLog.e("FFmpeg", "开始视频合成")
        val currentTime = System.currentTimeMillis()
        val fileName = "${UUID.randomUUID()}.mp4"
        val outputFile = File(context.externalCacheDir, fileName).absolutePath
        JLog
            .i(
                "doVideoComposition",
                "videoPath:$videoPath\nrecordVideoPath:$recordVideoPath\noutputFile:$outputFile\nvideoLength:$videoLength"
            )
    }
}
