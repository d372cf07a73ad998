/*
 * A started and bound service that uploads one recorded check-in video and then submits the
 * check-in with the uploaded file info. Start intents carry either a task or a cancel flag, and a
 * new task cancels any upload still running. A bound page gets progress through progressListener,
 * reached via CheckInBind. A successful submit posts CheckInEvent with its result, and the service
 * stops itself once the task succeeds or fails.
 */
package com.telrilio.parent.module.study

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.telrilio.parent.event.CheckInEvent
import com.telrilio.parent.module.checkin.bean.CheckInTask
import com.telrilio.parent.module.checkin.model.CheckInModel
import com.telrilio.parent.utils.UploadManager
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 月测打卡的上传: 上传录制的视频, 再提交打卡, 成功后发出 CheckInEvent。进度交给绑定的页面。
 */
class CheckInService : Service() {

    interface ProgressListener {
        fun onStart(checkInTask: CheckInTask, progress: Float)
        fun onSuccess(checkInTask: CheckInTask)
        fun onProgress(progress: Float)
        fun onFail(exception: Throwable)
    }

    inner class CheckInBind : Binder() {
        val service: CheckInService
            get() = this@CheckInService
    }

    /**
     * Set by the bound page; when it is null, progress and results are not reported, but the
     * upload still runs.
     */
    var progressListener: ProgressListener? = null
    private val binder = CheckInBind()
    /**
     * Held so that cancel can stop the transfer itself as well as dispose the Rx chain.
     */
    private var uploadManager: UploadManager? = null
    private var disposable: Disposable? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when {
            // The cancel flag is checked first, so an intent carrying both extras only cancels.
            intent?.getBooleanExtra(EXTRA_CANCEL, false) == true -> cancel()
            // A task whose parcel reads back as null is ignored.
            intent?.hasExtra(EXTRA_TASK) == true -> intent.getParcelableExtra<CheckInTask>(EXTRA_TASK)?.let { checkIn(it) }
        }
        // With START_NOT_STICKY, the service is not recreated after its process is killed, so an
        // interrupted upload is not resumed.
        return START_NOT_STICKY
    }

    private fun checkIn(task: CheckInTask) {
        // Only one upload runs at a time: the previous chain is disposed and its transfer
        // cancelled, so the old task gets neither a success nor a failure callback.
        cancel()
        val manager = UploadManager().also { uploadManager = it }
        progressListener?.onStart(task, 0f)
        val file = File(task.recordVideoPath)
        // Progress is converted to Float for the listener. After observeOn, the flatMap and the
        // subscribe callbacks run on the io scheduler, so onSuccess and onFail arrive on a
        // background thread.
        disposable = manager.upload(file, UPLOAD_TYPE) { progress -> progressListener?.onProgress(progress.toFloat()) }
            .observeOn(Schedulers.io())
            .flatMap { fileInfo ->
                task.recordFileInfo = fileInfo
                // recordFileInfo is set on the task before doCheckIn, so the submit carries the
                // uploaded file's info.
                CheckInModel.doCheckIn(task)
            }
            .subscribe({ result ->
                if (result.isSuccess) {
                    progressListener?.onSuccess(task)
                    EventBus.getDefault().post(CheckInEvent(result.result))
                } else {
                    // A failed HttpResult is wrapped in APiException, so the listener receives a
                    // Throwable for both kinds of failure.
                    progressListener?.onFail(com.melmemex.http.APiException(result))
                }
                // stopSelf ends the service after each finished task, so onDestroy's cancel finds
                // nothing left running.
                stopSelf()
            }, { e ->
                progressListener?.onFail(e)
                stopSelf()
            })
    }

    private fun cancel() {
        uploadManager?.cancel()
        // dispose stops any further callbacks, and clearing the field makes a repeated cancel do
        // nothing.
        disposable?.dispose()
        disposable = null
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TASK = "checkInTask"
        private const val EXTRA_CANCEL = "checkInTaskCancel"
        private const val UPLOAD_TYPE = "check_in_video"

        fun start(context: Context, checkInTask: CheckInTask) {
            context.startService(Intent(context, CheckInService::class.java).putExtra(EXTRA_TASK, checkInTask))
        }

        fun startCancel(context: Context) {
            context.startService(Intent(context, CheckInService::class.java).putExtra(EXTRA_CANCEL, true))
        }
    }
}
