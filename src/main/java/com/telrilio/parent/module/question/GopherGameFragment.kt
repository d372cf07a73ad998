/*
 * Runs a question page as a web game inside a Tencent X5 WebView. initLogic configures the view,
 * registers a JavaScript bridge named ishowParent and loads the game URL held by MyApp. startPlay
 * fades the root view in, and when the fade ends it turns the packet's resource ids into URLs,
 * serializes them with Gson and calls the page's openPage function. The page reports back through
 * JsInterface: load status is posted on EventBus, and answers go to submitAnswer and may close the
 * fragment. Suspend events become pauseMole or continueMole calls, and onDestroyView takes the
 * WebView apart before the base class runs.
 */
package com.telrilio.parent.module.question

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.annotation.RequiresApi
import com.blankj.utilcode.util.GsonUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.event.LayaLoadedEvent
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.question.bean.CourseLessonTopicPackage
import com.telrilio.parent.module.question.bean.GameSusliksEntity
import com.telrilio.parent.utils.log.LogUtil
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_gopher_game.*
import org.greenrobot.eventbus.EventBus

class GopherGameFragment : BaseQuestionFragment() {
    /**
     * Built on the first startPlay and reused afterwards; each call swaps in a new listener so
     * only the latest packet is sent to the page.
     */
    var mAnimatorSet: AnimatorSet? = null

    /**
     * The view must be configured before loadLaya starts loading, so that the settings and client
     * apply to the first page load.
     */
    override fun initLogic() {
        initWebView()
        loadLaya()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun initWebView() {
        webView?.isHorizontalScrollBarEnabled = false
        webView?.isVerticalScrollBarEnabled = false
        webView?.x5WebViewExtension?.setScrollBarFadingEnabled(false)
        webView?.settings?.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            blockNetworkImage = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(false)
            //布局方式
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            mixedContentMode = 0
        }

        // 设置透明背景
        webView?.setBackgroundColor(Color.TRANSPARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.settings?.setMediaPlaybackRequiresUserGesture(false)
        }
        //允许远程调试
        WebView.setWebContentsDebuggingEnabled(true)
        // The client only logs page progress; its one recovery step is to blank the page when the
        // host lookup fails.
        webView?.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error?.errorCode?.let {
                        // 域名解析失败
                        if (it == -2) {
                            // Replacing the failed page with a blank one leaves an empty view
                            // rather than the WebView's error content.
                            view?.loadUrl("about:blank")
                        }
                    }
                    LogUtil.e("onReceivedError ${error?.errorCode}  ${error?.description}")
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtil.d("onPageStarted url=$url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtil.d("onPageFinished url=$url")
            }
        }
    }

    private fun isSafeSource(url: String?): Boolean {
        if (url == null) {
            return false
        }
        return url.startsWith("file:///android_asset")
    }

    /**
     * Stores the packet and last-page flag in the base class fields that the animation callback
     * reads later, then plays the fade, which ends by opening the game in the page.
     */
    fun startPlay(
        courseLessonTopicPackage: CourseLessonTopicPackage,
        isLastPage: Boolean,
    ) {
        mPagePacket = courseLessonTopicPackage
        mIsLastPage = isLastPage
        if (mAnimatorSet == null) {
            mAnimatorSet = AnimatorSet()
            // Fades the fragment's root view from transparent to opaque over the 300 ms set below.
            mAnimatorSet?.play(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
            )
            mAnimatorSet?.duration = 300L
        } else {
            // Without clearing, listeners from earlier calls would stack up, and each one would
            // call openPage again when the fade ends.
            mAnimatorSet?.removeAllListeners()
        }
        mAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // An id with no resource URL is sent as an empty string, so every field of the
                // entity holds a string.
                val questionImageUrl = getResUrlById(mPagePacket.questionImageId) ?: ""
                val correctImageUrl = getResUrlById(mPagePacket.correctImageId) ?: ""
                val questionAudioUrl = getResUrlById(mPagePacket.questionAudioId) ?: ""
                val wrongPromptAudioUrl = getResUrlById(mPagePacket.wrongPromptAudioId) ?: ""
                val wrongImageUrlList =
                    mPagePacket.wrongImageIdList.map { getResUrlById(it) ?: "" }
                val entity = GameSusliksEntity(
                    questionImageUrl,
                    questionAudioUrl,
                    correctImageUrl,
                    wrongImageUrlList,
                    wrongPromptAudioUrl,
                    isFirstEnter(),
                )
                // WebView calls are made on the UI thread, so the script call and the intro
                // bookkeeping are posted there.
                context?.runOnUiThread {
                    val json = GsonUtils.getGson().toJson(entity)
                    // The Gson JSON is placed directly in the script as an object literal, the
                    // third argument after the page name and 1.
                    webView?.evaluateJavascript("javascript:openPage(\"hit_gopher\",1,$json)", null)
                    // After the entity is sent, the intro is recorded for this packet type, but
                    // only on a first visit.
                    if (isFirstEnter()) {
                        SystemProfileUtils.saveQuestionIntro(mPagePacket?.type)
                    }
                    LogUtil.d("openpage")
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                // Resets any horizontal offset so the view fades in at its normal position.
                mRootView?.translationX = 0f
            }

        })
        mAnimatorSet?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gopher_game
    }

    fun isFirstEnter(): Boolean {
        // Counts as a first visit when the packet has no type, or when no intro has been recorded
        // for that type.
        return mPagePacket.type.isNullOrEmpty() || !SystemProfileUtils.hadListenIntro(
            mPagePacket.type,
        )
    }

    private fun loadLaya() {
        // The bridge is added before loadUrl so that the page can call onLayaLoaded as soon as it
        // loads.
        webView?.addJavascriptInterface(JsInterface(), "ishowParent")
        webView?.loadUrl(MyApp.getInstance().mLayaUrl)
        LogUtil.d("loadUrl")
    }

    fun closePage() {
        webView?.evaluateJavascript("javascript:closePage()", null)
        LogUtil.d("closePage")
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView background thread rather
     * than the UI thread, which is why onGameResult posts its view work.
     */
    inner class JsInterface {
        @JavascriptInterface
        fun onLayaLoaded(isSuccess: Boolean) {
            LogUtil.d("onLayaLoaded isSuccess=$isSuccess GopherGameFragment")
            // The load result is broadcast on EventBus instead of being handled in this fragment.
            EventBus.getDefault().post(LayaLoadedEvent(isSuccess))
        }

        @JavascriptInterface
        fun onGameResult(isCorrect: Boolean, needClose: Boolean) {
            LogUtil.d("onGameResult isCorrect=$isCorrect needClose=$needClose")
            submitAnswer(isCorrect)
            // The answer is submitted whether or not the page asks to close; only needClose leads
            // to leaving the fragment and closing the page.
            if (needClose) {
                context?.runOnUiThread {
                    exitFragmentNow {
                        webView?.evaluateJavascript("javascript:closePage()", null)
                        LogUtil.d("closePage")
                    }
                }
            }
        }
    }

    override fun onLessonSuspendEvent() {
        Log.d(TAG, "onLessonSuspendEvent suspend=$mProcessSuspend  mNextTaskStep=$mNextTaskStep")
        // mProcessSuspend set means the lesson is paused, so the game is paused too; otherwise the
        // game resumes.
        if (mProcessSuspend) {
            webView?.evaluateJavascript("javascript:pauseMole()", null)
        } else {
            webView?.evaluateJavascript("javascript:continueMole()", null)
        }
    }

    override fun onDestroyView() {
        // The WebView is stopped, cleared and detached from its client and parent before destroy,
        // and the base class runs last.
        webView?.stopLoading()
        webView?.clearCache(true)
        webView?.clearHistory()
        webView?.removeAllViewsInLayout()
        webView?.removeAllViews()
        webView?.webViewClient = null
        (webView?.parent as ViewGroup?)?.removeView(webView)
        webView?.destroy()
        super.onDestroyView()
    }
    companion object {
        /**
         * The packet is kept in the arguments under "entity_bundle"; startPlay still has to be
         * given the packet before the game opens.
         */
        fun newInstance(
            courseLessonTopicPackage: CourseLessonTopicPackage,
        ): GopherGameFragment {
            val mGopherGameFragment = GopherGameFragment()
            val argument = Bundle()
            argument.putParcelable("entity_bundle", courseLessonTopicPackage)
            mGopherGameFragment.arguments = argument
            return mGopherGameFragment
        }
    }
}
