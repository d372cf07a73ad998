package com.telrilio.parent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Drives the app as a person would under Robolectric: starts activities as Android does, runs the
 * main looper while background work (network, timers) finishes, follows started activities.
 */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    fun grantStartPermissions() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
        )
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        val activity = controller.setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds or the time is up. */
    fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        idle()
        return condition()
    }

    /** Waits for the activity to start another of the app's screens, and returns that intent. */
    fun nextStarted(activity: Activity, timeoutMs: Long = 8000): Intent? {
        var next: Intent? = null
        waitFor(timeoutMs) {
            next = shadowOf(activity).nextStartedActivity
            // The system's permission screen is not one of the app's.
            while (next != null && next!!.component == null) next = shadowOf(activity).nextStartedActivity
            next != null
        }
        return next
    }

    /** Follows the screen that the activity started, which must be of the given class. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = nextStarted(from)
        org.junit.Assert.assertEquals(cls.name, next?.component?.className)
        return start(cls, next)
    }

    /**
     * The login screen, once the calls that an earlier test left in flight are done: they would
     * reach the server without this test's token, and their 401 would open the login screen again.
     */
    fun loginScreen(): LoginActivity {
        val calls = com.telrilio.parent.http.HttpClient.getInstance().httpClient.dispatcher()
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 300) {
            if (calls.runningCallsCount() > 0) quietSince = System.currentTimeMillis()
            idle()
            Thread.sleep(20)
        }
        // FileProvider keeps each authority's folders in a static map, which would still name an
        // earlier test's data folder.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
        return start(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).also {
            while (shadowOf(it).nextStartedActivity != null) Unit
        }
    }

    /** Logs in on the password tab of the login screen. */
    fun passwordLogin(phone: String, password: String): LoginActivity = loginScreen().also {
        type(it, R.id.et_account, phone)
        type(it, R.id.et_password, password)
        click(it, R.id.btn_account_login)
    }

    /** Logs in as the parent of two children and chooses the one at the position. */
    fun mainOfChild(position: Int): MainActivity {
        val choose = follow(passwordLogin("13800000001", "123456"), ChooseChildActivity::class.java)
        val children = choose.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (children.adapter?.itemCount ?: 0) >= 2 }
        children.measure(0, 0); children.layout(0, 0, 1080, 1920)
        Thread.sleep(600) // a person's next tap, not a double tap that the list drops
        children.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return follow(choose, MainActivity::class.java)
    }

    /** Leo (one chosen child) logged in, on the given bottom tab: the main screen and that tab's page. */
    fun leoOnTab(tab: Int, page: Class<out androidx.fragment.app.Fragment>): Pair<MainActivity, View> {
        val main = follow(passwordLogin("13800000002", "654321"), MainActivity::class.java)
        main.findViewById<View>(tab).performClick()
        return main to main.supportFragmentManager.fragments.first { page.isInstance(it) }.requireView()
    }

    /** Each card of the home list, laid out in turn as the list scrolls to it. */
    fun cards(home: View): Sequence<View> {
        val cards = home.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until cards.adapter!!.itemCount).asSequence().mapNotNull { position ->
            cards.scrollToPosition(position)
            cards.measure(View.MeasureSpec.makeMeasureSpec(cards.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(cards.height, View.MeasureSpec.EXACTLY))
            cards.layout(cards.left, cards.top, cards.right, cards.bottom)
            cards.findViewHolderForAdapterPosition(position)?.itemView
        }
    }

    fun clickCard(home: View, text: String): Boolean =
        cards(home).firstOrNull { card -> AppDriver.texts(card).any { it.contains(text) } }?.performClick() ?: false

    /** WeChat on the device, as the share dialogs check for it. */
    fun installWeChat() = shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.tencent.mm" })

    /** Chooses WeChat on the share dialog shown last, and returns what Android's share gets. */
    fun shareToWeChat(from: Activity): Intent {
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "微信")
        var sent: Intent? = null
        waitFor(15000) {
            sent = generateSequence { shadowOf(from).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_CHOOSER }
            sent != null
        }
        return sent!!.let { if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT)!! else it }
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(timeoutMs: Long = 8000): String? {
        waitFor(timeoutMs) { latestToast() != null }
        return latestToast()
    }

    /** Types into the view with the id, as the keyboard does. */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
        idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Clicks the first shown view below root whose text is the given one. */
    fun clickText(root: View, text: String): Boolean {
        if (root.visibility != View.VISIBLE) return false
        if (root is TextView && root.text.toString() == text) return root.performClick().also { idle() }
        return root is ViewGroup && (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
    }

    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays a list out tall enough for all its rows, as scrolling through it would. */
    fun layOut(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    fun shows(list: View, vararg text: String): Boolean {
        layOut(list)
        return AppDriver.texts(list).containsAll(text.toList())
    }

    /** The innermost list row below root that shows the text. */
    fun row(root: View, text: String): View? {
        if (root is RecyclerView) {
            for (i in 0 until root.childCount) {
                val item = root.getChildAt(i)
                if (AppDriver.texts(item).contains(text)) return row(item, text).takeIf { it != null && it !== item } ?: item
            }
            return null
        }
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> row(root.getChildAt(i), text)?.let { return it } }
        return null
    }

    /**
     * Lets the screen play on (its sounds, videos and animations run on the main looper's clock) until the condition holds:
     * the clock moves on by [stepMs] for each [restMs] of real time.
     */
    fun playUntil(seconds: Long = 30, stepMs: Long = 200, restMs: Long = 10, condition: () -> Boolean): Boolean {
        repeat((seconds * 1000 / stepMs).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs))
            if (condition()) return true
            Thread.sleep(restMs)
        }
        return condition()
    }

    /**
     * As playUntil, but the screen's clock goes on no faster than real time: for a wait that the network or a player's own
     * thread ends, which take real time.
     */
    fun playAtDevicePace(seconds: Long, condition: () -> Boolean): Boolean = playUntil(seconds, stepMs = 20, restMs = 20, condition = condition)
}
