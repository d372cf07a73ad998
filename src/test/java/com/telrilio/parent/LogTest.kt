package com.telrilio.parent

import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.module.common.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What runs without a screen: crash reports, remote logs and the global error handler, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LogTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private fun logServerGot(text: String, timeoutMs: Long = 15000) = AppDriver.waitFor(timeoutMs) {
        synchronized(rule.server.state.receivedLogs) { rule.server.state.receivedLogs.any { it.contains(text) } }
    }

    /** Logs in; the app's log client starts in the background at launch (with its STS token from the server), and lines before that are dropped. */
    private fun loggedIn() {
        AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val ready = LogUtil::class.java.getDeclaredField("isInited").apply { isAccessible = true }
        assertTrue(AppDriver.waitFor(15000) { ready.getBoolean(LogUtil) })
    }

    @Test
    fun anErrorNoStreamCouldTakeIsLoggedToTheLogServer() {
        loggedIn()
        RxJavaPlugins.onError(IllegalStateException("a late answer"))
        // The global handler logs it; the line reaches the log server, with the server's STS token, as the parent's.
        assertTrue(logServerGot("a late answer"))
        val line = synchronized(rule.server.state.receivedLogs) { rule.server.state.receivedLogs.last { it.contains("a late answer") } }
        assertTrue(line, line.contains("RxJava catch global exception") && line.contains("\"mobile\":\"13800000002\"") && line.contains("\"Level\":\"ERROR\""))
    }

    @Test
    fun aLineRefusedForAnExpiredTokenIsKeptAndSentAgainWithANewOne() {
        loggedIn()
        // The log client's token expires: the line is refused, kept, and sent again once the app
        // has a new token (its cached lines go out every 3 s after a 30 s wait).
        rule.server.state.stsTokens.clear()
        RxJavaPlugins.onError(IllegalStateException("sent again later"))
        assertTrue(logServerGot("sent again later", 60000))
    }
}
