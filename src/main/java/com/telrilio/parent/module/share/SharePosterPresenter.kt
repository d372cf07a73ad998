/*
 * Shares a poster of the student's study report to a chosen social platform. The flow runs in this
 * order: share checks that the platform's app is installed, then shows a progress dialog and
 * fetches the study report. PosterViewHolder renders the report and calls back with a bitmap,
 * which is written to a file on the IO scheduler. That file is then shared on the main thread.
 * Each async step's Disposable is kept in a field so release can cancel it when the page exits.
 */
package com.telrilio.parent.module.share

import android.graphics.Bitmap
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.study.bean.StudentStudyReport
import com.melmemex.app.BaseActivity
import com.melmemex.http.RxjavaUtils
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.ProgressDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * <pre>
 *     desc   : 这里提供分享操作，内部负责请求学习报告数据并生成海报
 * </pre>
 */
class SharePosterPresenter(private val context: BaseActivity) {

    fun share(platform: SHARE_MEDIA) {
        // Nothing happens unless ShareManager.checkInstall reports the platform's app as
        // installed.
        if (ShareManager.checkInstall(context, platform)) {
            getShareData(platform)
        }
    }


    private var networkDisposable: Disposable? = null
    private var generateQcodeDisposable: Disposable? = null
    private var generatePosterImageDisposable: Disposable? = null
    private var progressDialog: ProgressDialog? = null


    private fun getShareData(platform: SHARE_MEDIA) {

        // The dialog is created once and reused by later share calls. Each path below that ends
        // the flow dismisses it: a fetch failure, file success and file error.
        if (progressDialog == null) {
            progressDialog = context.getProgressDialog(false)
        }
        progressDialog?.show()

        Repository.studyApi
                .getStudentStudyReport()
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<StudentStudyReport>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        networkDisposable = d
                    }

                    override fun onFail(e: Throwable) {
                        super.onFail(e)
                        progressDialog?.dismiss()
                    }

                    override fun onSuccess(t: StudentStudyReport?) {

                        // A new holder is built for each successful fetch. The listener is set
                        // before init so it is already in place if init produces the bitmap right
                        // away.
                        val holder = PosterViewHolder(context)

                        holder.posterImageListener = (object : PosterViewHolder.PosterImageListener {
                            override fun onPosterImageReady(bitmap: Bitmap) {
                                doGeneratePosterImage(bitmap, platform)
                            }
                        })
                        // The report may be null here, and it is passed on as is.
                        holder.init(t)


                    }
                })
    }


    private fun doGeneratePosterImage(bitmap: Bitmap, platform: SHARE_MEDIA) {
        // The bitmap is written to a file off the main thread. The result comes back on the main
        // thread, where the dialog and share calls must run.
        generatePosterImage(context, bitmap).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<File> {
                    override fun onSubscribe(d: Disposable) {
                        // This is kept so release can cancel a file write that is still running.
                        generatePosterImageDisposable = d
                    }

                    override fun onSuccess(file: File) {
                        progressDialog?.dismiss()
                        ShareManager.shareImage(context, file, platform)
                    }

                    override fun onError(e: Throwable) {
                        progressDialog?.dismiss()
                        ToastUtil.toast(context, "生成海报失败")
                    }
                })

    }


    /**
     * 页面退出需要清空原本创建的资源
     */
    fun release() {
        progressDialog?.dismiss()
        RxjavaUtils.disposableRequest(networkDisposable)
        RxjavaUtils.disposableRequest(generateQcodeDisposable)
        RxjavaUtils.disposableRequest(generatePosterImageDisposable)
        // The presenter does not use ShareManager's state after this, so the presenter should not
        // be reused after release.
        ShareManager.release(context)
    }

}
