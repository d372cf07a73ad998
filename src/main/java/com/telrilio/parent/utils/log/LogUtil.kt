/*
 * Sends app log lines to Logcat and, once cloud credentials exist, to a remote log store through
 * the SLS SDK. init opens the SDK's local cache and calls updateSLSClient, which fetches a
 * temporary token over HTTP, builds the client, sets isInited and then drains cached logs through
 * postCachedLog. Each level method prints to the console and, if the level passes, calls
 * asyncUploadLog. That method wraps the message with user, device and caller details before
 * posting it. An Unauthorized failure on any post starts a new token fetch, and the refreshed
 * client then takes over.
 */
package com.telrilio.parent.utils.log

import android.content.Context
import android.util.Log
import com.aliyun.sls.android.sdk.ClientConfiguration
import com.aliyun.sls.android.sdk.LOGClient
import com.aliyun.sls.android.sdk.LogEntity
import com.aliyun.sls.android.sdk.LogException
import com.aliyun.sls.android.sdk.SLSDatabaseManager
import com.aliyun.sls.android.sdk.SLSLog
import com.aliyun.sls.android.sdk.core.auth.CredentialProvider
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider
import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback
import com.aliyun.sls.android.sdk.model.LogGroup
import com.aliyun.sls.android.sdk.request.PostCachedLogRequest
import com.aliyun.sls.android.sdk.request.PostLogRequest
import com.aliyun.sls.android.sdk.result.PostCachedLogResult
import com.aliyun.sls.android.sdk.result.PostLogResult
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.http.NextObserver
import com.telrilio.parent.module.study.model.LogApi
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object LogUtil {

    private const val ALIYUN_LOG_END_POINT = "http://cn-hangzhou.sls.aliyuncs.com"
    /**
     * The store and project names are sent with every PostLogRequest and PostCachedLogRequest.
     */
    private const val LOG_STORE_NAME = "ai-class-app"
    private const val LOG_TAG = "ParentLog"
    private const val PROJECT_NAME = "ai-class-app"

    /**
     * 日志系统初始化完成标志位
     */
    private var isInited = false

    /**
     * aliyun client
     */
    private var mLogClient: LOGClient? = null
    /**
     * Lowest upload level, compared by enum ordinal in each level method, so the declaration order
     * of LogLevel's constants decides what gets uploaded.
     */
    private var mLevel = LogLevel.DEBUG
    private var mEnableConsole = true
    /**
     * Shared by callers on any thread, so every use is wrapped in synchronized, because
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private val mFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.SIMPLIFIED_CHINESE)
    /**
     * Lets only one token request run at a time; cleared in doFinally.
     */
    private val isUpdatingToken = AtomicBoolean(false)
    /**
     * Same guard for postCachedLog, so a second trigger does not start another drain while one is
     * running.
     */
    private val isPostingCache = AtomicBoolean(false)


    /**
     * init the LogUtil, call this method at your app start
     *
     * @param appContext    global application context
     * @param uploadLevel   the lowest level of log content that will be uploaded to aliyun
     * @param enableConsole flag of show the log content to console
     */
    @JvmOverloads
    fun init(appContext: Context,
             uploadLevel: LogLevel,
             enableConsole: Boolean) {
        // Runs before any client exists, so this line only reaches the console; asyncUploadLog
        // drops it because isInited is still false.
        LogUtil.d("开始初始化日志系统，No.2")
        mEnableConsole = enableConsole
        mLevel = uploadLevel
        //设置数据库地址(可选),用于缓存日志信息
        SLSDatabaseManager.getInstance().setupDB(appContext)
        //设置SDK日志开关
        SLSLog.disableLog()
        // 使用STS生成credentialProvider
        updateSLSClient(appContext)
    }

    private fun buildTestCredentialProvider(): CredentialProvider {
        return PlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID",
                "YOUR_ACCESS_KEY_SECRET")
    }

    internal fun buildStsCredentialProvider(accessKeyId: String, accessKeySecret: String, securityToken: String): CredentialProvider {
        return StsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
    }

    internal fun updateSLSClient(appContext: Context) {
        // Returns at once if a fetch is already in flight, so a burst of Unauthorized failures
        // leads to a single token request.
        if (!isUpdatingToken.compareAndSet(false, true)) return
        // retry(3) resubscribes on error, so there can be up to four requests. doFinally clears
        // the guard after success, a final error or disposal, so a later failure can fetch again.
        HttpClient.getInstance().createService(LogApi::class.java)
                .getAliYunStsToken()
                .retry(3)
                .doFinally { isUpdatingToken.set(false) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<AliYunLogSTSBean>() {
                    override fun onSuccess(t: AliYunLogSTSBean) {
                        // Each success replaces the client with one signed by the new token, and
                        // does so before isInited is set.
                        setupSLSClient(appContext,
                                buildStsCredentialProvider(t.accessKeyId, t.accessKeySecret, t.securityToken))
                        isInited = true
                        LogUtil.config("阿里云日志，生成新STS，初始化完成")
                        // Resends logs the SDK cached after earlier failed posts, now with fresh
                        // credentials.
                        postCachedLog()
                    }
                })
    }

    /**
     * Timeouts are in milliseconds, so 15 * 1000 is 15 seconds. With isCachable on, failed posts
     * are stored in the database opened in init, and postCachedLog later reads them from there.
     */
    internal fun setupSLSClient(appContext: Context, credentialProvider: CredentialProvider) {
        //创建client配置信息
        val conf = ClientConfiguration()
        //连接超时15秒
        conf.connectionTimeout = 15 * 1000
        //socket超时15秒
        conf.socketTimeout = 15 * 1000
        //最大并发请求数
        conf.maxConcurrentRequest = 10
        //失败后最大重试次数
        conf.maxErrorRetry = 1
        //开启日志记录功能，如果发送失败，会保存到本地存储中
        conf.isCachable = true
        //网络策略：移动网络或WiFi
        conf.connectType = ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI

        //创建logClient实例,使用传入的credentialProvider对象鉴权
        mLogClient = LOGClient(appContext, ALIYUN_LOG_END_POINT, credentialProvider, conf)
    }

    /**
     * 异步上传 log. 会开启异步操作, 可以在任何线程中调用
     *
     * @param msg   log msg
     * @param level log level
     */
    fun asyncUploadLog(msg: String?, level: LogLevel) {
        // Prints on every call, whatever the values of mEnableConsole and isInited.
        Log.d("ParentLog", "asyncUploadLog Userid=${UserManager.getPhone()} child=${UserManager.getCurrentChild()?.displayName}")
        // Until the first token arrives, messages are dropped rather than queued.
        if (!isInited) return
        val log = com.aliyun.sls.android.sdk.model.Log().apply {
            PutContent("Message", msg)
            PutContent("mobile", UserManager.getPhone())
            PutContent("user", "${UserManager.getCurrentChild()?.displayName} id=${UserManager.getCurrentChildId()}")
            PutContent("CreateTime", synchronized(mFormatter) { mFormatter.format(Date()) })
            PutContent("Level", level.name)
            PutContent("Env", "Product")
            PutContent("Version", "name=2.0.1 code=13")
            val currentThread = Thread.currentThread()
            // Uses the same frame depth as getLogString, so this is the code that called the level
            // method.
            val stackTrace = currentThread.stackTrace[4]
            PutContent("Thread", currentThread.name)
            PutContent("Method", "${stackTrace.methodName}(${stackTrace.fileName}:${stackTrace.lineNumber})")
        }
        // One group is built per message, labelled with the platform name, the SDK version code
        // and the device model.
        val logGroup = LogGroup("Android", "code=${DeviceUtils.getSDKVersionCode()} ${DeviceUtils.getModel()}").apply {
            PutLog(log)
        }

        putLogGroup(logGroup)
    }

    private fun putLogGroup(logGroup: LogGroup) {
        try {
            val request = PostLogRequest(LOG_STORE_NAME, PROJECT_NAME, logGroup)
            // The client is only reached after isInited is true, and that flag is set after a
            // client has been assigned.
            mLogClient!!.asyncPostLog(request, object : CompletedCallback<PostLogRequest, PostLogResult> {

                override fun onSuccess(request: PostLogRequest, result: PostLogResult?) {

                }

                override fun onFailure(request: PostLogRequest, exception: LogException) {
                    Log.e(LogUtil::class.java.simpleName, getLogString("此日志发送失败: ${request.mLogGroup.LogGroupToJsonString()}" +
                            "\nErrorCode=${exception.errorCode}, responseCode=${exception.responseCode}"), exception)

                    // Case-insensitive match on the error code; a rejected token triggers a
                    // refresh instead of a retry of this entry.
                    if ("Unauthorized".equals(exception.errorCode, true)) {
                        val app = Utils.getApp()
                        updateSLSClient(app)
                    }
                }
            })
        } catch (e: LogException) {
            e.printStackTrace()
        }
    }

    fun getLogString(msg: String): String {
        val currentThread = Thread.currentThread()
        // 取调用日志方法的代码位置
        val stackTrace = currentThread.stackTrace[4]
        // Index 4 skips the two frames of the stack walk itself, then this method, then the level
        // method. For d("x") called from foo(), the frames are the walk, getStackTrace,
        // getLogString, d, and then foo.
        return "| Thread: ${currentThread.name} | Method: ${stackTrace.methodName}(${stackTrace.fileName}:${stackTrace.lineNumber}) |\n$msg"
    }

    /**
     * same to `android.util.Log.v(tag, msg)
     *
     * @param logMsg
     */
    fun v(logMsg: String) {
        // Console output and upload are gated separately: mEnableConsole controls Logcat, and the
        // ordinal test controls upload.
        if (mEnableConsole)
            Log.v(LOG_TAG, getLogString(logMsg))
        // For example, with mLevel DEBUG and DEBUG ordered after VERBOSE, v prints to the console
        // but uploads nothing.
        if (mLevel.ordinal <= LogLevel.VERBOSE.ordinal)
            asyncUploadLog(logMsg, LogLevel.VERBOSE)
    }

    /**
     * same to `android.util.Log.d(tag, msg)
     *
     * @param logMsg
     */
    fun d(logMsg: String) {
        if (mEnableConsole)
            Log.d(LOG_TAG, getLogString(logMsg))
        if (mLevel.ordinal <= LogLevel.DEBUG.ordinal)
            asyncUploadLog(logMsg, LogLevel.DEBUG)
    }

    /**
     * same to `android.util.Log.i(tag, msg)
     *
     * @param logMsg
     */
    fun config(logMsg: String) {
        // Writes at Logcat info priority but uploads under the CONFIG level.
        if (mEnableConsole)
            Log.i(LOG_TAG, getLogString(logMsg))
        if (mLevel.ordinal <= LogLevel.CONFIG.ordinal)
            asyncUploadLog(logMsg, LogLevel.CONFIG)
    }

    /**
     * Same Logcat priority as config, but the upload is tagged INFO.
     */
    fun i(logMsg: String) {
        if (mEnableConsole)
            Log.i(LOG_TAG, getLogString(logMsg))
        if (mLevel.ordinal <= LogLevel.INFO.ordinal)
            asyncUploadLog(logMsg, LogLevel.INFO)
    }

    fun w(logMsg: String, tr: Throwable?) {
        if (mEnableConsole)
            Log.w(LOG_TAG, getLogString(logMsg), tr)
        if (mLevel.ordinal <= LogLevel.WARNING.ordinal)
            // The stack trace is appended to the uploaded message text; a null tr adds an empty
            // trace string after the colon.
            asyncUploadLog(logMsg + ": " + Log.getStackTraceString(tr), LogLevel.WARNING)
    }

    fun w(logMsg: String) {
        if (mEnableConsole)
            Log.w(LOG_TAG, getLogString(logMsg))
        if (mLevel.ordinal <= LogLevel.WARNING.ordinal)
            asyncUploadLog(logMsg, LogLevel.WARNING)
    }

    fun e(logMsg: String, tr: Throwable?) {
        if (mEnableConsole)
            Log.e(LOG_TAG, getLogString(logMsg), tr)
        if (mLevel.ordinal <= LogLevel.ERROR.ordinal)
            // As with w, the throwable reaches the upload only as text appended to the message.
            asyncUploadLog(logMsg + ": " + Log.getStackTraceString(tr), LogLevel.ERROR)
    }

    fun e(logMsg: String) {
        if (mEnableConsole)
            Log.e(LOG_TAG, getLogString(logMsg))
        if (mLevel.ordinal <= LogLevel.ERROR.ordinal)
            asyncUploadLog(logMsg, LogLevel.ERROR)
    }

    internal fun postCachedLog() {
        // Skips the call if a drain is still emitting.
        if (!isPostingCache.compareAndSet(false, true)) return
        Observable.zip(
                Observable.fromIterable(SLSDatabaseManager.getInstance().queryRecordFromDB()),
                Observable.interval(30, 3, TimeUnit.SECONDS),
                BiFunction { logEntity: LogEntity, _: Long ->
                    logEntity.jsonString
                })
                .doFinally { isPostingCache.set(false) }
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(NextObserver<String> { t ->
                    try {
                        // Each item is the stored JSON of one cached record, posted unchanged.
                        mLogClient!!.asyncPostCachedLog(PostCachedLogRequest(LOG_STORE_NAME, PROJECT_NAME, t),
                                object : CompletedCallback<PostCachedLogRequest, PostCachedLogResult> {

                                    override fun onSuccess(postCachedLogRequest: PostCachedLogRequest, postCachedLogResult: PostCachedLogResult?) {

                                    }

                                    override fun onFailure(postCachedLogRequest: PostCachedLogRequest, exception: LogException) {
                                        // Logs the JSON that failed so the content is visible even
                                        // though the send did not succeed.
                                        Log.e(LogUtil::class.java.simpleName, getLogString("此日志(CachedLog)发送失败: ${postCachedLogRequest.mJsonString}"), exception)

                                        // A rejected token starts a refresh, and that refresh
                                        // calls postCachedLog again once it succeeds.
                                        if ("Unauthorized".equals(exception.errorCode, true)) {
                                            val app = Utils.getApp()
                                            updateSLSClient(app)
                                        }
                                    }
                                })
                    } catch (e: LogException) {
                        e.printStackTrace()
                    }
                })
    }

}
