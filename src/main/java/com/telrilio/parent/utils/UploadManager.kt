/*
 * Uploads a local file to Qiniu storage in two stages. First it fetches an upload token and file
 * key from the backend for the given upload type and file name. Then it passes the file to the
 * Qiniu SDK inside an Observable. The SDK's completion callback parses the response as
 * HttpResult<FileInfo> and emits either its result or an error. One volatile cancelFlag is shared
 * by every upload on an instance: each upload call resets it, cancel sets it, and the SDK's
 * cancellation signal reads it.
 */
package com.telrilio.parent.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.FileInfo
import com.telrilio.parent.module.study.CancelException
import com.jiongbull.jlog.JLog
import com.melmemex.http.APiException
import com.melmemex.http.HttpResult
import com.melmemex.http.transformer.RxSchedulerHelper
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UploadOptions
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.File

class UploadManager {
    /**
     * Volatile because cancel() and the SDK's cancellation check may run on different threads.
     */
    @Volatile
    private var cancelFlag = false;
    /**
     * Delegates using the file's absolute path and its name.
     */
    fun upload(file: File, uploadType: String, progressListener: ((Double) -> Unit)? = null): Observable<FileInfo> {
        return upload(file.absolutePath, file.name, uploadType, progressListener)
    }

    fun upload(filePath: String, fileName: String, uploadType: String,
               progress: ((Double) -> Unit)? = null): Observable<FileInfo> {
        // Reset on each call, so a cancel() made before this call does not stop the new upload.
        cancelFlag = false;
        return Repository.commonApi.getQiNiuToken(uploadType, fileName)
                .compose(RxSchedulerHelper.io_main())
                .flatMap { result ->
                    if (result.isSuccess) {
                        // A null result gives a null token and an empty file key.
                        val token = result.result?.token
                        val fileKey = result.result?.fileKey ?: ""
                        Observable.create(ObservableOnSubscribe<FileInfo> { emitter ->
                            val manager = com.qiniu.android.storage.UploadManager();
                            // UploadOptions, which carry the progress callback and the signal that
                            // reads cancelFlag, are passed only when progress is non-null.
                            // Otherwise the options are null and cancel() has no signal to act
                            // through.
                            manager.put(filePath, fileKey, token,
                                    { _, responseInfo, response ->
                                        JLog.e("getQiNiuToken", "\nresponseInfo:$responseInfo\nresponse:$response")
                                        // For an OK response, the body is parsed as
                                        // HttpResult<FileInfo>. Its isSuccess decides whether the
                                        // FileInfo is emitted or an APiException with the parsed
                                        // code and message.
                                        if (responseInfo.isOK) {
                                            val qiniuResult = Gson().fromJson<HttpResult<FileInfo>>(response.toString(),
                                                    object : TypeToken<HttpResult<FileInfo>>() {}.type);
                                            if (qiniuResult.isSuccess) {
                                                emitter.onNext(qiniuResult.result)
                                            } else {
                                                emitter.onError(APiException(qiniuResult.code, qiniuResult.message))
                                            }
                                            // Under RxJava's emitter contract, this onComplete is
                                            // ignored if onError was already called just above.
                                            emitter.onComplete();
                                        } else if (responseInfo.isCancelled) {
                                            // A cancellation reported by the SDK becomes
                                            // CancelException. Other failures carry the SDK's
                                            // error text.
                                            emitter.onError(CancelException());
                                        } else {
                                            emitter.onError(Exception(responseInfo.error))
                                        }
                                    }, if (progress != null) UploadOptions(null, null,
                                    false, { _, p ->
                                progress.invoke(p);
                            }, UpCancellationSignal { this.cancelFlag }) else null)
                        })
                    } else {//上传token获取失败

                        // A failed token request ends the chain without starting any upload and
                        // carries the backend's code and message.
                        Observable.error(APiException(result.code, result.message))
                    }
                }.compose(RxSchedulerHelper.io_main())
    }

    fun cancel() {
        cancelFlag = true;
    }
}
