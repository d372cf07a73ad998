/*
 * Extension functions that configure and dispose of a Tencent X5 WebView. initDefalt first sets up
 * the view, then applies the settings. Download requests leave the WebView as ACTION_VIEW intents.
 */
package com.telrilio.parent.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

fun WebSettings.initWebSetting() {
    javaScriptEnabled = true
    javaScriptCanOpenWindowsAutomatically = true
    blockNetworkImage = false
    cacheMode = WebSettings.LOAD_DEFAULT
    layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    useWideViewPort = true
    loadWithOverviewMode = true
    domStorageEnabled = true
    setAppCacheEnabled(true)
    // The app cache is given no size limit.
    setAppCacheMaxSize(Long.MAX_VALUE)
    setUseWideViewPort(true)
    setSupportZoom(true)
    setGeolocationEnabled(true)
    mixedContentMode = 0 // 允许https页面加载http资源
}

fun WebView.initDefalt(context: Context) {
    this.initWebView(context)
    this.settings.initWebSetting()
}

fun WebView.initWebView(context: Context) {
    // The debugging call needs API 19, and below that nothing is changed.
    if (Build.VERSION.SDK_INT >= 19) {
        WebView.setWebContentsDebuggingEnabled(false)
    }
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false
    this.x5WebViewExtension?.setScrollBarFadingEnabled(false)
    // The WebView never downloads anything itself. Each download URL goes to whichever app handles
    // a browsable VIEW intent.
    setDownloadListener(object : DownloadListener {
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
                        // 下载链接交给外部浏览器打开
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
            context.startActivity(intent)
        }
    })
}

fun WebView.release() {
    stopLoading()
    clearHistory()
    removeAllViewsInLayout()
    removeAllViews()
    setWebViewClient(null)
    // The view is detached from its parent before destroy, after loading stops and the client is
    // cleared.
    val parent = parent as ViewGroup?
    parent?.removeView(this)
    destroy()
}
