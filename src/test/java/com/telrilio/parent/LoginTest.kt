/*
 * Drives the login flows through the real activities under Robolectric, with a class-wide server
 * rule whose state (sessions, SMS codes, users) each test reads or changes to check what the app
 * did. Each test starts from AppDriver's login screen and moves between screens by following or
 * starting the intents the app fires. Where a screen returns a result, the test hands it back with
 * receiveResult, innermost screen first. Toasts are checked by clearing ShadowToast before an
 * action and waiting for the next toast.
 */
package com.telrilio.parent

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.soldeto.verifyedittext.PhoneCode
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.Code4ResetpasswordActivity
import com.telrilio.parent.module.user.CodeActivity
import com.telrilio.parent.module.user.LoginActivity
import com.telrilio.parent.module.user.ResetPasswordActivity
import com.telrilio.parent.widget.bottomnav.LottieTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logging in, from the login screen that the app's start opens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A class rule, so one server and its state serve every test in the class; changes one test
     * makes, such as a reset password or cleared sessions, stay for any test that runs after it.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /**
     * Read through the rule on each access, so it is always the server's current state object.
     */
    private val state get() = rule.server.state

    private fun loginScreen() = AppDriver.loginScreen()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = AppDriver.follow(from, cls)

    private fun passwordLogin(phone: String, password: String) = AppDriver.passwordLogin(phone, password)

    /**
     * Resetting the shadow toast record first means the toast returned is one this action caused,
     * not one left from an earlier step; the result is whatever AppDriver.waitForToast yields,
     * which may be null.
     */
    private fun toastAfter(action: () -> Unit): String? {
        ShadowToast.reset()
        action()
        return AppDriver.waitForToast()
    }

    /**
     * Checks the main screen has its four-tab layout: each tab view exists and the pager's adapter
     * has exactly four pages.
     */
    private fun assertMainWithFourTabs(main: MainActivity) {
        val tabs = listOf(R.id.tab_view_study, R.id.tab_view_extension, R.id.tab_view_discovery, R.id.tab_view_mine)
        tabs.forEach { assertNotNull(main.findViewById<LottieTabView>(it)) }
        assertEquals(4, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun passwordLoginChecksItsInputsAndTheServerRefusesAWrongPassword() {
        val login = loginScreen()
        // Each entry pairs (phone, password) with the toast expected; for example a ten-digit
        // phone gets the wrong-number message and a 17-character password gets the 6-16 length
        // message.
        val checks = listOf(
            "" to "654321" to "请输入手机号",
            "1380000000" to "654321" to "请输入正确的手机号",
            "13800000002" to "" to "请输入密码",
            "13800000002" to "12345678901234567" to "请输入6-16位密码"
        )
        for ((input, message) in checks) {
            AppDriver.type(login, R.id.et_account, input.first)
            AppDriver.type(login, R.id.et_password, input.second)
            // The button is on only for what the click's checks accept, which none of these is.
            assertFalse(login.findViewById<View>(R.id.btn_account_login).isEnabled)
            assertEquals(message, toastAfter { AppDriver.click(login, R.id.btn_account_login) })
        }
        // The account field still holds the last phone typed, so only the password changes; a
        // well-formed but wrong password passes the client checks and is refused by the server.
        AppDriver.type(login, R.id.et_password, "000000")
        assertEquals("账号或密码错误", toastAfter { AppDriver.click(login, R.id.btn_account_login) })
        // The refusal must not open any screen.
        assertNull(AppDriver.nextStarted(login, 1000))

        // The right password with a chosen child opens the main screen.
        AppDriver.type(login, R.id.et_password, "654321")
        AppDriver.click(login, R.id.btn_account_login)
        assertMainWithFourTabs(follow(login, MainActivity::class.java))
        // The signed-in account reaches the crash reporter.
        val signedIn = com.umeng.analytics.MobclickAgent::class.java.getDeclaredField("profile").apply { isAccessible = true }
        // get(null) reads a static field; it must hold the mobile number used to sign in.
        assertEquals("13800000002", signedIn.get(null))
    }

    @Test
    fun smsLoginRefusesAWrongCodeAsksBeforeLeavingThenChoosesAChild() {
        val login = loginScreen()
        // Tab index 1 switches to the SMS form, whose phone field and send button the next steps
        // use.
        login.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        AppDriver.idle()
        AppDriver.type(login, R.id.et_phone, "13800000001")
        AppDriver.click(login, R.id.btn_sendCode)
        // The send button starts the code screen; its intent is kept so the code screen can be
        // started by hand and its result fed back to the login screen.
        val codeIntent = AppDriver.nextStarted(login)!!
        // The server keys SMS codes by a string ending in the phone number, so the code is found
        // by suffix.
        val code = state.smsCodes.entries.first { it.key.endsWith("13800000001") }.value
        val codeScreen = AppDriver.start(CodeActivity::class.java, codeIntent)
        val box = codeScreen.findViewById<PhoneCode>(R.id.et_code)

        // Chosen from the real code, so the wrong value can never match it by chance.
        val wrong = if (code == "0000") "1111" else "0000"
        // Filling the box is enough to trigger the check; there is no submit button.
        assertEquals("验证码错误", toastAfter { box.editText.setText(wrong) })
        AppDriver.waitFor { box.editText.text.isEmpty() }
        assertEquals("", box.editText.text.toString())
        assertFalse(codeScreen.isFinishing)

        // Back asks for confirmation first; choosing to wait keeps the code screen open.
        codeScreen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppDriver.texts(dialog.window!!.decorView).contains("验证码的短信可能有延迟，确认返回吗？"))
        AppDriver.clickText(dialog.window!!.decorView, "等待")
        assertFalse(codeScreen.isFinishing)

        // The right code finishes the screen with RESULT_OK, and handing that result to the login
        // screen lets it go on to choosing a child.
        box.editText.setText(code)
        AppDriver.waitFor { codeScreen.isFinishing }
        val result = shadowOf(codeScreen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(login).receiveResult(codeIntent, result.resultCode, result.resultIntent)

        // Neither child is chosen yet: the list shows both, and choosing one opens the main screen.
        val choose = follow(login, ChooseChildActivity::class.java)
        val list = choose.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills from the server after the screen opens, hence the wait for at least two
        // rows.
        assertTrue(AppDriver.waitFor { (list.adapter?.itemCount ?: 0) >= 2 })
        // Measuring and laying out at 1080x1920 creates the row view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertTrue(AppDriver.texts(list).joinToString().let { it.contains("王小明") && it.contains("王小红") })
        // Row 1 is picked; the server must then record child 102 on the session of 13800000001.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertMainWithFourTabs(follow(choose, MainActivity::class.java))
        assertEquals(102, state.sessions.values.first { it.user.get("mobile").asString == "13800000001" }.childId)
    }

    @Test
    fun forgotPasswordSetsANewOneAndLoginWithoutABoundChildSaysSo() {
        val login = loginScreen()
        // Forgot password opens the send-code screen, which opens the code screen; each result is
        // passed back by hand so the login screen finally opens the reset screen.
        AppDriver.click(login, R.id.tv_forgot)
        val sendIntent = AppDriver.nextStarted(login)!!
        val send = AppDriver.start(Code4ResetpasswordActivity::class.java, sendIntent)
        AppDriver.type(send, R.id.et_phone, "13800000003")
        AppDriver.click(send, R.id.btn_sendCode)
        val codeIntent = AppDriver.nextStarted(send)!!
        val codeScreen = AppDriver.start(CodeActivity::class.java, codeIntent)
        val code = state.smsCodes.entries.first { it.key.endsWith("13800000003") }.value
        codeScreen.findViewById<PhoneCode>(R.id.et_code).editText.setText(code)
        AppDriver.waitFor { codeScreen.isFinishing }
        shadowOf(send).receiveResult(codeIntent, shadowOf(codeScreen).resultCode, shadowOf(codeScreen).resultIntent)
        AppDriver.waitFor { send.isFinishing }
        shadowOf(login).receiveResult(sendIntent, shadowOf(send).resultCode, shadowOf(send).resultIntent)

        val reset = follow(login, ResetPasswordActivity::class.java)
        AppDriver.type(reset, R.id.et_password, "abcdef1")
        AppDriver.type(reset, R.id.et_password_repeat, "abcdef2")
        assertEquals("密码不一致，请重新输入", toastAfter { AppDriver.click(reset, R.id.btn_reset) })
        // Matching passwords of three characters get past the mismatch check and fail the 6-16
        // length check instead.
        AppDriver.type(reset, R.id.et_password, "abc")
        AppDriver.type(reset, R.id.et_password_repeat, "abc")
        assertEquals("请输入6-16位密码", toastAfter { AppDriver.click(reset, R.id.btn_reset) })
        AppDriver.type(reset, R.id.et_password, "abcdef1")
        AppDriver.type(reset, R.id.et_password_repeat, "abcdef1")
        assertEquals("密码重置成功", toastAfter { AppDriver.click(reset, R.id.btn_reset) })

        // The old password no longer works; the new one logs in, and with no child the code's message shows.
        assertEquals("账号或密码错误", toastAfter { passwordLogin("13800000003", "111111") })
        // Account 13800000003 has no bound child, so even the right password ends in this refusal.
        assertEquals("登录失败,您还没有绑定的孩子", toastAfter { passwordLogin("13800000003", "abcdef1") })
    }

    @Test
    fun aTokenTheServerNoLongerAcceptsLogsTheUserOut() {
        val main = follow(passwordLogin("13800000002", "654321"), MainActivity::class.java)
        // With no sessions left, the server refuses the token the login just got.
        state.sessions.clear()
        // The main screen asks again (pull to refresh on the home tab) and gets 401.
        ShadowToast.reset()
        // A fresh main screen sends its requests with the refused token; the 401 must bring the
        // tokenInvalid toast and then the login screen.
        val again = AppDriver.start(MainActivity::class.java, Intent(AppDriver.app, MainActivity::class.java))
        assertEquals(AppDriver.app.getString(R.string.tokenInvalid), AppDriver.waitForToast())
        val next = AppDriver.nextStarted(again)
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        // Either main screen may be the one that finishes, so both are accepted.
        assertTrue(main.isFinishing || again.isFinishing)
    }
}
