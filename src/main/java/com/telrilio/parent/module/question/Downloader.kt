/*
 * Downloads batches of files into one folder, one task at a time, and reports to an optional
 * listener. startDownBunch queues every course material that has a URL and reports the share of
 * finished tasks as a percentage. startRecordDown builds one task per answer audio URL and only
 * logs when each task ends. Both methods overwrite mDownloadContext, so stop() acts on whichever
 * batch was started last. A single instance is handed out through get().
 */
package com.telrilio.parent.module.question

import android.os.SystemClock
import android.util.Log

import com.telrilio.parent.module.media.bean.StudentClassRecord
import com.telrilio.parent.module.question.bean.CourseMaterial
import com.telrilio.parent.module.question.bean.QuestionEntity
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.kotlin.listener.createListener1

import java.io.File

class Downloader private constructor() {

    companion object {

        private var instance: Downloader? = null

        private fun setInstance(downloader: Downloader) {
            Companion.instance = downloader
        }

        /**
         * Creates the instance lazily on first call; this method takes no lock itself, so it is
         * only reached through get().
         */
        private fun getInstance(): Downloader {
            if (Companion.instance == null) {
                Companion.instance = Downloader()
                return Companion.instance!!
            } else {
                return Companion.instance!!
            }
        }

        /**
         * The lock is on the companion object, so two threads calling get() cannot each create an
         * instance.
         */
        @Synchronized
        fun get(): Downloader {
            return Companion.getInstance()
        }
    }

    private val RETRY_INTERVAL = 1000
    /**
     * Minimum milliseconds between progress callbacks, used for the queue and for each record
     * task.
     */
    private val PROCESS_CB_INTERVAL = 500

    /**
     * Holds only the most recently built batch; each start call replaces it and stop() reads it.
     */
    private var mDownloadContext: DownloadContext? = null

    fun startDownBunch(questionEntity: QuestionEntity, parentFile: File, downloadListeners: MyDownloadListener? = null) {
        var totalCount = 0
        var currentCount = 0
        // Times only the queue setup for the log line below.
        var t = SystemClock.uptimeMillis()
        val queue = DownloadContext.QueueSet()
        val builder = queue.setParentPathFile(parentFile)
                .setMinIntervalMillisCallbackProcess(PROCESS_CB_INTERVAL)
                .commit()
        t = SystemClock.uptimeMillis() - t
        Log.d("BunchActivity", "before bind bunch task consume $t ms")
        // Materials without a URL get no task, and they don't count toward totalCount.
        for (item in questionEntity.courseMaterialList) {
            if (!item.fileUrl.isNullOrEmpty()) {
                // The material id is stored as a tag on its task under the key shown.
                builder.bind(item.fileUrl).addTag(34, item.courseMaterialId)
            }
        }
        mDownloadContext = builder.build()
        // If no material has a URL, no task runs and taskEnd never fires, so the division below
        // never sees zero.
        totalCount = questionEntity.courseMaterialList.count { !it.fileUrl.isNullOrEmpty() }
        currentCount = 0;
        // taskEnd counts every ended task whatever its cause, failures included. With 4 tasks, the
        // third end reports 3*100/4 = 75. Integer division turns 1 of 3 into 33.
        mDownloadContext?.startOnSerial(
                createListener1(
                        taskStart = { task, info -> downloadListeners?.taskStart(task) },
                        retry = { task, cause -> },
                        connected = { task, blockIndex, contentLength, responseHeaderFields -> },
                        progress = { task, currentOffset, totalLength -> },
                        taskEnd = { task, cause, realCause, model ->
                            // Report overall progress as a percentage of finished tasks
                            currentCount++
                            downloadListeners?.onBunchUpdate((currentCount * 100 / totalCount), task)
                        }
                )
        )
    }

    fun startRecordDown(records: List<StudentClassRecord>, parentFile: File, downloadListeners: MyDownloadListener? = null) {
        val queue = DownloadContext.QueueSet()
        val builder = queue.setParentPathFile(parentFile)
                .setMinIntervalMillisCallbackProcess(PROCESS_CB_INTERVAL)
                .commit()

        for (record in records) {
            // A null URL is treated like an empty one and skipped.
            val url = record.answerAudioUrl?:""
            if (url.isEmpty()){
                continue
            }
            // File names come from the response, callbacks are not posted to the UI thread, and
            // files that are already complete are downloaded again.
            val task = DownloadTask.Builder(url, parentFile)
                    .setFilenameFromResponse(true)
                    .setAutoCallbackToUIThread(false)
                    .setMinIntervalMillisCallbackProcess(PROCESS_CB_INTERVAL)
                    .setPassIfAlreadyCompleted(false)
                    .build()
            builder.bindSetTask(task)
        }
        mDownloadContext = builder.build()
        // The listener only hears taskStart here. Progress and completion never reach it.
        mDownloadContext?.startOnSerial(
                createListener1(
                        taskStart = { task, p1 -> downloadListeners?.taskStart(task) },
                        retry = { task, cause -> },
                        connected = { task, blockIndex, contentLength, responseHeaderFields -> },
                        progress = { task, currentOffset, totalLength -> },
                        taskEnd = { task, cause, realCause, model ->
                            Log.d("WQF", "progress task.file=${task.getFile()}" +
                                    " task.filename=${task.getFilename()}" +
                                    " cause=${cause}")
                        }
                )
        )
    }

    fun stop() {
        mDownloadContext?.stop()
    }

}
