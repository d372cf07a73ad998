/*
 * Logs in with a password, opens the game from the me tab and checks the pages it loads and its
 * JavaScript bridge. The test reads the shadow of each web view to get the last URL loaded and the
 * interface registered as "ishowParent". It then calls that interface directly, as the game's
 * script would, and idles after each call so the screen reflects it before the assertions.
 */
package com.telrilio.parent

import android.view.View
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.common.MeFragment
import com.telrilio.parent.module.layagame.LayaGameActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** The game from the me tab, against the stand-in server's game pages. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    @Test
    fun theGameLoadsAndItsBridgeOpensTheShopPassesAnimalsAndCloses() {
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        Thread.sleep(600)
        main.supportFragmentManager.fragments.first { it is MeFragment }.requireView().findViewById<View>(R.id.layout_game).performClick()
        val game = AppDriver.follow(main, LayaGameActivity::class.java)
        fun web(id: Int) = game.findViewById<com.tencent.smtt.sdk.WebView>(id)
        // The SDK WebView's view is a platform WebView here, and its Robolectric shadow records
        // loads and registered interfaces.
        fun shadow(id: Int) = Shadows.shadowOf(web(id).view as android.webkit.WebView)
        val token = UserManager.getToken()
        val gameUrl = shadow(R.id.layaWebView).lastLoadedUrl
        // The game page is index.html with the session token as its query parameter.
        assertEquals(MyApp.getInstance().mLayaGameUrl + "/index.html?token=" + token, gameUrl)
        // A 200 response shows the server serves the exact URL the game loaded.
        assertEquals(200, (URL(gameUrl).openConnection() as HttpURLConnection).responseCode)

        // The game's script opens the shop over it; back closes the shop first.
        val bridge = shadow(R.id.layaWebView).getJavascriptInterface("ishowParent") as LayaGameActivity.JsInterface
        bridge.openShop()
        AppDriver.idle()
        assertEquals(View.VISIBLE, web(R.id.pageWebView).visibility)
        assertEquals(MyApp.getInstance().mWebUrl + "/glodShop?token=" + token, shadow(R.id.pageWebView).lastLoadedUrl)
        // While the shop is open, back only hides the shop and leaves the game running.
        game.onBackPressed()
        assertEquals(View.GONE, web(R.id.pageWebView).visibility)
        assertTrue(!game.isFinishing)
        // A chosen animal goes back to the game as a quoted string.
        bridge.lookAnimal("cat \"tom\"")
        AppDriver.idle()
        // The embedded quotes are escaped with backslashes, so the name stays a single JavaScript
        // string argument.
        assertEquals("javascript:lookAnimal(\"cat \\\"tom\\\"\")", shadow(R.id.layaWebView).lastLoadedUrl)
        bridge.closeGame()
        // closeGame finishes the activity.
        assertTrue(game.isFinishing)
    }
}
