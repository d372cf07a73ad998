/*
 * Hosts a full-screen game in two WebViews: layaWebView runs the game loaded with the user's
 * token, and pageWebView is an overlay for the shop and my-commodity pages. Both views expose a
 * JsInterface under the name ishowParent, so page scripts drive the activity: opening or closing
 * the overlay, passing animal codes back into the game through javascript: URLs, finishing the
 * activity or reporting an expired token. The overlay's visibility is the shared state: back
 * presses close it first, and hidePageWebview both hides it and blanks its content.
 */
package com.telrilio.parent.module.layagame

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface

import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.initDefalt
import com.melmemex.app.BaseActivity
import com.melmemex.utils.SystemUIUtils
import kotlinx.android.synthetic.main.activity_fishgame.*
import org.json.JSONObject

/**
 * 小鱼托儿游戏版本
 */
class LayaGameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fishgame)

        // The token is appended as is, with no URL encoding; the log line prints only the base
        // URL, without it.
        val url = Const.FISH_GAME_URL + UserManager.getToken()
        Log.d(TAG, Const.FISH_GAME_URL)
        layaWebView?.loadUrl(url)
        initSetting()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the status bar again on every focus change so it stays hidden after focus returns.
        SystemUIUtils.hideStateBar(this)
    }

    override fun initStateBar() {
        SystemUIUtils.hideStateBar(this)
    }

    private fun initSetting() {
        layaWebView?.initDefalt(this)
        pageWebView?.initDefalt(this)

        // Each view gets its own JsInterface instance, and both are inner objects that act on this
        // activity.
        layaWebView?.addJavascriptInterface(JsInterface(), "ishowParent")
        pageWebView?.addJavascriptInterface(JsInterface(), "ishowParent")

        // Colour 0 is fully transparent, so whatever lies behind each view shows through.
        layaWebView?.setBackgroundColor(0);
        pageWebView?.setBackgroundColor(0);
    }

    fun hidePageWebview() {
        pageWebView.visibility = View.GONE
        // Loading about:blank drops the previous page so it does not stay loaded while hidden.
        pageWebView?.loadUrl("about:blank")
    }

    override fun onBackPressed() {
        // While the overlay is visible, back closes it instead of leaving the game.
        if (pageWebView.visibility == View.VISIBLE) {
            hidePageWebview()
        } else {
            super.onBackPressed()
        }
    }

    inner class JsInterface {
        //打开商城
        @JavascriptInterface
        fun openShop() {
            Log.d(TAG, "openShop url=${Const.FISH_GAME_MALL}")
            // JavascriptInterface methods are called on a WebView background thread, so view
            // changes are posted to the UI thread.
            runOnUiThread {
                pageWebView.visibility = View.VISIBLE
                pageWebView?.loadUrl(Const.FISH_GAME_MALL + UserManager.getToken())
            }
        }

        //关闭商城
        @JavascriptInterface
        fun closeShop() {
            Log.d(TAG, "closeShop")
            runOnUiThread {
                // Steps back one page before hiding; hidePageWebview then replaces the content
                // with about:blank.
                pageWebView.goBack()
                hidePageWebview()
            }
        }

        @JavascriptInterface
        fun openMyCommodity() {
            Log.d(TAG, "openMyCommodity url=${Const.FISH_GAME_USERCENTER}")
            runOnUiThread {
                pageWebView.visibility = View.VISIBLE
                pageWebView?.loadUrl(Const.FISH_GAME_USERCENTER + UserManager.getToken())
            }
        }

        @JavascriptInterface
        fun closeMyCommodity() {
            Log.d(TAG, "closeMyCommodity")
            runOnUiThread {
                hidePageWebview()
            }
        }

        @JavascriptInterface
        fun lookAnimal(code: String) {
            Log.d(TAG, "lookAnimal code=$code")
            runOnUiThread {
                // Closes the overlay before handing the code to the game view.
                hidePageWebview()
                // pass the value as a quoted JS string literal
                layaWebView?.loadUrl("javascript:lookAnimal(${JSONObject.quote(code)})")
            }
        }

        @JavascriptInterface
        fun updateAnimal(string: String) {
            Log.d(TAG, "updateAnimal string=$string")
            // JSONObject.quote escapes quotes and backslashes, so a value like a"b still arrives
            // as one string argument.
            runOnUiThread {
                layaWebView?.loadUrl("javascript:updateAnimal(${JSONObject.quote(string)})")
            }
        }

        @JavascriptInterface
        fun closeGame() {
            finish()
        }

        @JavascriptInterface
        fun aa(param: String) {
            Log.d(TAG, "aa param=$param")
        }

        @JavascriptInterface
        fun onTokenExpire() {
            runOnUiThread {
                // Token expiry is handed to UserManager on the UI thread; the WebViews are left as
                // they are.
                UserManager.onTokenInvalid()
            }
        }
    }

    override fun isFullScreenTheme(): Boolean = true

    override fun onPause() {
        super.onPause()
        layaWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        layaWebView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the game view has its cache and history cleared; the overlay view is just
        // destroyed.
        layaWebView?.clearCache(true)
        layaWebView?.clearHistory()
        layaWebView?.destroy()
        pageWebView?.destroy()
    }

    companion object {
        fun start(context: Context) {
            // The activity reads no extras, taking its token from UserManager instead.
            context.startActivity(Intent(context, LayaGameActivity::class.java))
        }
    }
}
