/*
 * Shows a dialog that downloads the video from the passed ResourceVideoEntity, shows its progress,
 * then opens RecordingActivity with the saved file and the three passed Parcelables. newInstance
 * must create the dialog, because onViewCreated reads the arguments it stores, configures the
 * shared OkDownload downloader and starts the download. The OkDownload listener callbacks update
 * the percentage text and the progress circle, then close the dialog on completion or error. The
 * running task is held in mDownloadTask so that onDestroyView can cancel it.
 */
package com.telrilio.parent.module.study

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.getCheckInDownloadDir
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.jiongbull.jlog.JLog
import com.liulishuo.magicprogresswidget.MagicProgressCircle
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.melmemex.app.BaseDialogFragment
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.MD5Utils
import com.melmemex.utils.ToastUtil
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class DownloadDialog : BaseDialogFragment() {
    companion object {
        var TAG = "DownloadDialog"
        /**
         * The keys "data", "monthTest" and "classId" must match the keys onViewCreated reads;
         * "classId" holds the whole InstClass, not an id. Any of the three may be null.
         */
        fun newInstance(
            videoEntity: ResourceVideoEntity?,
            monthTest: MonthTest?,
            instClass: InstClass?
        ): DownloadDialog {
            val fragment = DownloadDialog()
            val bundle = Bundle()
            bundle.putParcelable("data", videoEntity)
            bundle.putParcelable("monthTest", monthTest)
            bundle.putParcelable("classId", instClass)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_download
    }

    private var videoEntity: ResourceVideoEntity? = null
    private var monthTest: MonthTest? = null
    private var instClass: InstClass? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the dialog was not built through newInstance, arguments is null and all three fields
        // stay null, so the URL is null and the dialog closes.
        videoEntity = arguments?.getParcelable("data")
        monthTest = arguments?.getParcelable("monthTest")
        instClass = arguments?.getParcelable("classId")
        val url = videoEntity?.videoUrl
        // Connection timeout is 5 s, and read and write timeouts are 2 s each.
        var builder = OkDownload.Builder(context)
            .connectionFactory(
                DownloadOkHttp3Connection.Factory().setBuilder(
                    OkHttpClient.Builder()
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .readTimeout(2000, TimeUnit.MILLISECONDS)
                        .writeTimeout(2000, TimeUnit.MILLISECONDS)
                )
            )
        // This must run before downloadFile enqueues the task, because the task runs through the
        // OkDownload singleton.
        try {
            OkDownload.setSingletonInstance(builder.build())
        } catch (e: IllegalArgumentException) {
            // The downloader instance is already installed and stays in use.
            JLog.e("DownloadTask", "OkDownload already set")
        }
        // Starts the text and the circle at 0% before any progress callback arrives.
        updateDownloadProgress(0f)
        if (!url.isNullOrEmpty()) {
            downloadFile(url)
        } else {
            // A null or empty URL closes the dialog without any message.
            dismissAllowingStateLoss()
        }
    }

    private var mDownloadTask: DownloadTask? = null
    private fun downloadFile(downloadUrl: String) {
        val downloadDir = getCheckInDownloadDir(requireContext())
        // The final name is the MD5 of the URL, so the same URL always maps to the same file in
        // the directory.
        val fileName = MD5Utils.stringToMD5(downloadUrl)
        // Bytes are written to "temp" and renamed only on completion, so the final name never
        // holds a partial file.
        val fileTmp = File(downloadDir, "temp")
        val file = File(downloadDir, fileName)
        mDownloadTask = DownloadTask.Builder(downloadUrl, downloadDir)
            .setFilename("temp")
            .setMinIntervalMillisCallbackProcess(50) // 回调间隔
            .setPassIfAlreadyCompleted(false) // 是否如果完成了就跳过
            .build()
        mDownloadTask?.enqueue(object : DownloadListener3() {
            override fun warn(task: DownloadTask) {
            }

            override fun canceled(task: DownloadTask) {
                JLog.e("DownloadTask", "canceled")
            }

            override fun connected(
                task: DownloadTask,
                blockCount: Int,
                currentOffset: Long,
                totalLength: Long
            ) {
                JLog.e("DownloadTask", "connected")
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                if (totalLength > 0) {
                    // Converts the offset to a 0 to 1 fraction, for example 512 of 2048 bytes
                    // gives 0.25, shown as 25%.
                    updateDownloadProgress(currentOffset / totalLength.toFloat())
                } else {
                    // A length of zero or less means the total is unknown, so the display stays at
                    // 0%.
                    updateDownloadProgress(0f)
                }
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                JLog.e("DownloadTask", "retry")
            }

            override fun started(task: DownloadTask) {
                JLog.e("DownloadTask", "started")
            }

            override fun completed(task: DownloadTask) {
                JLog.e("DownloadTask", "completed")
                // renameTo returns false when the move fails, and the user then gets a toast
                // instead of the recording screen.
                if (fileTmp.renameTo(file)) {
                    RecordingActivity.start(
                        requireContext(),
                        file.absolutePath,
                        videoEntity,
                        monthTest,
                        instClass
                    )
                } else {
                    ToastUtil.toast(context, "下载失败")
                }
                // The dialog closes in both branches.
                dismissAllowingStateLoss()
            }

            override fun error(task: DownloadTask, e: Exception) {
                dismissAllowingStateLoss()
                JLog.e("DownloadTask", "error:" + e)
                ToastUtil.toast(context, "下载失败")
            }
        })
    }

    /**
     * percent is a 0 to 1 fraction; toInt truncates, so 0.257 shows as 25%.
     */
    private fun updateDownloadProgress(percent: Float) {
        val percentage = (percent * 100).toInt()
        // The safe calls skip the update when a callback arrives while the view is null.
        view?.findViewById<AppCompatTextView>(R.id.tv_progress)?.setText("$percentage%")
        val progressbar: MagicProgressCircle? = view?.findViewById(R.id.progressbar)
        progressbar?.setPercent(percent)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            val display = DisplayUtil.getDisplayInfo(context)
            // The dialog is five sixths of the display width, for example 900 px on a 1080 px
            // display, with its height fitted to the content.
            params.width = display.width * 5 / 6
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops the transfer and its callbacks once the dialog's view is gone.
        mDownloadTask?.cancel()
    }
}
