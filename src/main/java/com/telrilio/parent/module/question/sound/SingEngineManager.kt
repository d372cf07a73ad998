/*
 * Wraps one cloud speech-scoring engine for recording and pronunciation evaluation. init builds
 * and configures the engine on a background thread, and the engine's onReady callback later sets a
 * ready flag that gates stop, cancel, playback and release. startRecord builds a scoring config
 * that depends on the evaluation type and starts recording. Engine callbacks are forwarded to the
 * registered SingEngineLifecycles listeners, and results carry the type saved at start. A cancel
 * flag makes the next onRecordStop get swallowed, so after cancel() listeners see only onCancel.
 */
package com.telrilio.parent.module.question.sound

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.constraint.CoreProvideTypeEnum
import com.constraint.OffLineSourceEnum
import com.constraint.ResultBody
import com.google.gson.Gson
import com.telrilio.parent.common.AppStorageHelper
import com.telrilio.parent.module.question.sound.config.WordConfig
import com.jiongbull.jlog.JLog
import com.xs.SingEngine
import com.xs.impl.AudioErrorCallback
import com.xs.impl.EvalReturnRequestIdCallback
import com.xs.impl.OnRealTimeResultListener
import org.json.JSONObject

/**
 * Singleton obtained through get(); it implements the engine callback interfaces itself, so every
 * engine event lands in this instance.
 */
class SingEngineManager private constructor() : AudioErrorCallback, EvalReturnRequestIdCallback,
    OnRealTimeResultListener {

    private val TAG = "SingEngineManager"

    private var mSingEngine: SingEngine? = null
    /**
     * Type from the last startRecord that got past building its config; onResult hands it to
     * listeners so they can read the result by type.
     */
    private var mCurEvalType: Int? = 1
    /**
     * Set only in onReady, so stop, cancel, playback and release do nothing until the engine has
     * reported ready.
     */
    private var mIsReady = false
    /**
     * Written on the init thread and read by callers of init; it stops a second engine from being
     * built while one is still being created.
     */
    @Volatile
    private var mIniting = false
    /**
     * Null before init and after release, so callbacks, add and remove do nothing in those
     * windows.
     */
    private var mListeners: MutableList<SingEngineLifecycles>? = null
    /**
     * Set by cancel so the following onRecordStop is not reported; cleared by onBegin, onReady,
     * playBack and by that onRecordStop.
     */
    private var mCanceled = false
    /**
     * Symbol-to-refText table filled from WordConfig; LinkedHashMap keeps the config's order.
     */
    private val mAlphaMap: MutableMap<String, String> = LinkedHashMap()

    fun init(context: Context) {
        // Each init call replaces the list, so listeners added before a repeated init are dropped.
        mListeners = ArrayList()
        if (mSingEngine == null && !mIniting) {
            mIniting = true
            // Engine creation runs off the caller's thread; readiness arrives later through
            // onReady, not when init returns.
            Thread {
                try {
                    mSingEngine = SingEngine.newInstance(context)
                    mSingEngine?.setListener(this)
                    mSingEngine?.setAudioErrorCallback(this)
                    mSingEngine?.setEvalReturnRequestIdCallback(this)
                    mSingEngine?.setServerType(CoreProvideTypeEnum.CLOUD)
                    //日志级别
                    mSingEngine?.setLogLevel(4L)
                    mSingEngine?.disableVolume()
                    //保存录音文件
                    mSingEngine?.wavPath = AppStorageHelper.getSoundRecordPath(context)
                    //启动前端点检测
                    mSingEngine?.setOpenVad(true, "vad.0.1.bin")
                    //设置前端点检测3000ms
                    mSingEngine?.setFrontVadTime(3000)

                    // Debug builds use the trial server and credentials, and release builds use
                    // the production ones; buildInitJson needs a live engine, hence the forced
                    // non-null call.
                    val json = if (AppUtils.isAppDebug()) {
                        mSingEngine?.setServerAPI("ws://trial.cloud.ssapi.cn:8080")
                        mSingEngine!!.buildInitJson("YOUR_TRIAL_APP_KEY", "YOUR_TRIAL_SECRET_KEY")
                    } else {
                        mSingEngine?.setServerAPI("wss://api.cloud.ssapi.cn")
                        mSingEngine!!.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY")
                    }
                    mSingEngine?.setOffLineSource(OffLineSourceEnum.SOURCE_EN)
                    mSingEngine?.setNewCfg(json)
                    //创建引擎
                    mSingEngine?.createEngine()

                } catch (e: Exception) {
                    // On failure the engine is dropped so a later init can try again; the finally
                    // block clears mIniting in both outcomes.
                    e.printStackTrace()
                    mSingEngine = null
                } finally {
                    mIniting = false
                }
            }.start()
            // The symbol map loads on the caller's thread whether or not engine creation succeeds.
            getSymbolsMap()
        }
    }

    /**
     * 开始录音
     * @param evalTargetType 评测类型
     */
    fun startRecord(originText: String, evalTargetType: Int?) {

        try {
            val startJson: JSONObject?

            val cfgJson = JSONObject()
            // Type 1 scores a sentence with feedback, 2 scores a single phonetic symbol, 3 scores
            // a word with phdet and syldet set, and any other value, null included, scores a
            // sentence without feedback.
            when (evalTargetType) {
                1 -> {
                    cfgJson.put("coreType", "en.sent_kid.score")
                        .put("refText", originText.trim())
                        .put("rank", 100)
                        .put("symbol", 1)
                        .put("typeThres", 2f)
                        .put("feedback", 1)
                }

                2 -> {
                    // This one symbol is scored as a word, with refText "abc" and a custom phones
                    // entry, instead of through the symbol map.
                    if (originText.trim() == "/\u0254r/") {
                        val phonesJson = JSONObject()
                        phonesJson.put("abc", "ao r")
                        cfgJson.put("coreType", "en.word.score")
                            .put("refText", "abc")
                            .put("typeThres", 2f)
                            .put("precision", 1)
                            .put("attachAudioUrl", 1)
                            .put("userId", "test")
                            .put("phones", phonesJson)
                            .put("rank", 100)
                    } else {
                        // Other symbols take their refText from the map, e.g. "/x/" looks up "x";
                        // an unknown symbol gives an empty refText.
                        cfgJson.put("coreType", "en.alpha.score")
                            .put("typeThres", 2f)
                            .put("refText", getSymbolText(originText.trim()))
                            .put("rank", 100)
                    }
                }

                3 -> {
                    cfgJson.put("coreType", "en.word.score")
                        .put("refText", originText.trim())
                        .put("typeThres", 2f)
                        .put("typeThres", 0)
                        .put("phdet", 1)
                        .put("syldet", 1)
                        .put("rank", 100)
                }

                else -> {
                    cfgJson.put("coreType", "en.sent_kid.score")
                        .put("refText", originText.trim())
                        .put("typeThres", 2f)
                        .put("rank", 100)
                        .put("symbol", 1)
                        .put("feedback", false)
                }
            }

            // With no engine these safe calls do nothing and no recording starts, yet mCurEvalType
            // is still updated.
            startJson = mSingEngine?.buildStartJson("guest", cfgJson)
            mSingEngine?.setStartCfg(startJson)
            mSingEngine?.start()
            //记录评测类型，在回调中会使用
            mCurEvalType = evalTargetType

        } catch (e: Exception) {
            // A failure while building the config or starting is reported to listeners as
            // onCancel, and mCurEvalType keeps its earlier value.
            e.printStackTrace()
            mListeners?.forEach {
                it.onCancel()
            }
        }
        JLog.w(TAG, "startRecord originText=$originText evalTargetType =$evalTargetType")
    }

    fun stopRecord() {
        if (mIsReady) {
            mSingEngine?.stop()
            JLog.w(TAG, "stopRecord")
        }
    }

    /**
     * Listeners get onCancel here; the stop callback that follows is then suppressed through
     * mCanceled.
     */
    fun cancel() {
        if (mIsReady) {
            mCanceled = true
            mSingEngine?.cancel()
            mListeners?.forEach {
                it.onCancel()
            }
            JLog.w(TAG, "cancel")
        }
    }

    fun playBack() {
        if (mIsReady) {
            mSingEngine?.playback()
            JLog.w(TAG, "playBack")
            mCanceled = false
        }
    }

    fun getWavePath(): String? {
        return mSingEngine?.wavPath
    }

    fun stopPlayBack() {
        if (mIsReady) {
            mSingEngine?.stopPlayBack()
            JLog.w(TAG, "stopPlayBack")
        }
    }

    fun playWithInterrupt() {
        if (mIsReady) {
            mSingEngine?.playWithInterrupt()
            JLog.w(TAG, "playWithInterrupt")
        }
    }

    /**
     * The engine is deleted only if it became ready; the listeners and cancel flag are cleared in
     * every case.
     */
    fun release() {
        if (mIsReady) {
            mSingEngine?.deleteSafe()
            mSingEngine = null
        }
        mListeners?.clear()
        mListeners = null
        mCanceled = false
    }

    override fun onRealTimeEval(jsonObject: JSONObject) {
        Log.d(TAG, "onRealTimeEval = $jsonObject")
        //实时返回评测结果
        val result = parseResult4Real(jsonObject)
        //所有片段的 dp_type 都为0时停止录音
        val details = result?.realtime_details
        if (details != null) {
            // all() is true for an empty list, so an empty details list also stops recording.
            val end = details.all {
                it.dp_type == 0
            }
            if (end) {
                stopRecord()
            }
        }
    }

    /**
     * A new recording clears any leftover cancel flag so its stop will be reported.
     */
    override fun onBegin() {
        JLog.w(TAG, "onBegin")
        mListeners?.forEach {
            it.onRecordBegin()
        }
        mCanceled = false
    }

    override fun onResult(jsonObject: JSONObject) {
        JLog.w(TAG, "onResult = $jsonObject")
        //记录tokenId
        setTokenToCache(jsonObject)
        // Listeners receive the raw JSON together with the type saved at startRecord.
        mListeners?.forEach {
            it.onResult(jsonObject, mCurEvalType)
        }
    }

    private fun setTokenToCache(result: JSONObject) {
        try {
            if (result.has("tokenId")) {
                val tokenId = result.getString("tokenId")
                Log.e("tokenid", tokenId)
                // Each result overwrites the same preference key; a result without tokenId leaves
                // the earlier value in place.
                SPUtils.getInstance().put("cloud_sentece1", tokenId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fires after the 3000 ms front window set in init; recording then ends like a normal stop.
     */
    override fun onFrontVadTimeOut() {
        JLog.w(TAG, "onFrontVadTimeOut")
        stopRecord()
    }

    override fun onBackVadTimeOut() {
        JLog.w(TAG, "onBackVadTimeOut")
    }

    override fun onRecordLengthOut() {
        JLog.w(TAG, "onRecordLengthOut")
        stopRecord()
    }

    override fun onReady() {
        JLog.w(TAG, "onReady")
        mIsReady = true
        mCanceled = false
    }

    override fun onPlayCompeleted() {
        JLog.w(TAG, "onPlayCompeleted")
        mListeners?.forEach {
            it.onRecordPlayOver()
        }
    }

    override fun onRecordStop() {
        JLog.w(TAG, "onRecordStop  mCanceled = $mCanceled")
        // After cancel the single stop event is consumed and the flag reset, so listeners are not
        // told twice.
        if (!mCanceled) {
            mListeners?.forEach {
                it.onRecordStop()
            }
        } else {
            mCanceled = false
        }
    }

    override fun onEnd(resultBody: ResultBody) {
        JLog.w(TAG, "onEnd resultBody=$resultBody")
    }

    override fun onAudioError(errorCode: Int) {
    }

    override fun onGetEvalRequestId(requestId: String?) {
    }

    override fun onRecordingBuffer(bytes: ByteArray, size: Int) {
    }

    override fun onUpdateVolume(volume: Int) {
    }

    /**
     * Duplicates are ignored; before init or after release the list is null and nothing is added.
     */
    fun addOnResultListener(listener: SingEngineLifecycles) {
        if (mListeners?.contains(listener) == true) {
            return
        }
        mListeners?.add(listener)
    }

    fun removeOnResultListener(listener: SingEngineLifecycles) {
        if (mListeners?.contains(listener) == true) {
            mListeners?.remove(listener)
        }
    }

    private fun getSymbolsMap() {
        // The config JSON is round-tripped through Gson into a LinkedHashMap; each value goes
        // through toString, so non-string values are stored in their string form.
        val map = Gson().fromJson(WordConfig.getMapJSONObject().toString(), LinkedHashMap::class.java)
        map.keys.forEach {
            mAlphaMap[it.toString()] = map[it].toString()
        }
    }


    /**
     * 去掉头尾/ 然后返回映射表中的文本
     */
    private fun getSymbolText(s: String): String {
        // Drops the first and last characters, e.g. "/a/" becomes "a"; input shorter than two
        // characters makes substring throw, which in startRecord ends in onCancel.
        val infoS = s.substring(1, s.length - 1)
        return if (mAlphaMap.containsKey(infoS)) {
            mAlphaMap[infoS] ?: ""
        } else {
            ""
        }
    }

    companion object {

        private var mInstance: SingEngineManager? = null

        /**
         * Creates the single instance lazily on the first call; later calls return the same
         * object.
         */
        fun get(): SingEngineManager {
            if (mInstance == null) {
                mInstance = SingEngineManager()
            }
            return mInstance!!
        }

    }
}
