/*
 * Exercises the me tab and the screens it opens, such as profile, headwear, child switching,
 * device info, settings with version checks, and the personal report web page with its script
 * bridge, through Robolectric and a class-wide server rule. Most tests log in as 13800000002 and
 * read its child 201 straight from the server state to check what the app saved, then put changed
 * fields back, since that state outlives each test. Taps wait out the app's double-tap guard
 * before clicking and then call AppDriver.idle; dialogs are driven through ShadowDialog and toasts
 * through ShadowToast. One test boots an application subclass that saves a web host before the app
 * starts, to check it is applied.
 */
package com.telrilio.parent

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.SwitchEnv
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.common.MeFragment
import com.telrilio.parent.module.extension.MyworksListActivity
import com.telrilio.parent.module.layagame.LayaGameActivity
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.CourseReportActivity
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.user.ChangeHeadwearActivity
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.Code4ResetpasswordActivity
import com.telrilio.parent.module.user.DeviceInfoActivity
import com.telrilio.parent.module.user.LoginActivity
import com.telrilio.parent.module.user.SettingActivity
import com.telrilio.parent.module.user.StudyLetterActivity
import com.telrilio.parent.module.user.UserProfileActivity
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The me tab and the user's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * Class rule: one server state for every test here, which is why tests that edit Leo's name,
     * grade, avatar or the latest version put those fields back.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /**
     * The me tab is found through the fragment manager; requireView throws if the fragment has no
     * view yet.
     */
    private fun me(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is MeFragment }.requireView()

    /**
     * Logs in as 13800000002 with 654321 and follows to the main screen; the me tab names this
     * account's child Leo.
     */
    private fun leo(): MainActivity = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)

    /** Taps the view as a person does, after the app's double-tap guard has passed. */
    private fun tap(view: View) {
        // Sleeping on the test thread lets real time pass, so the guard's interval is over by the
        // time of the click.
        Thread.sleep(600)
        view.performClick()
        AppDriver.idle()
    }

    /** Clicks the button with the text on the dialog shown last. */
    private fun clickOnDialog(text: String) {
        // A dialog must be showing first; the clickText result is asserted with the text as
        // message, so a missing button names itself in the failure.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(text, AppDriver.clickText(ShadowDialog.getLatestDialog().window!!.decorView, text))
    }

    @Test
    fun everyEntryOfTheMeTabOpensItsScreen() {
        val main = leo()
        val me = me(main)
        assertTrue(AppDriver.waitFor { AppDriver.texts(me).contains("Leo") })
        // Each me-tab entry paired with the activity its tap must start; only the class name of
        // the next started intent is compared.
        val entries = listOf(
            R.id.layout_user_info to UserProfileActivity::class.java, R.id.layout_game to LayaGameActivity::class.java,
            R.id.layout_mall to ShoppingMallActivity::class.java, R.id.tv_schedule to ClassScheduleActivity::class.java,
            R.id.tv_task to TaskListActivity::class.java, R.id.tv_works to MyworksListActivity::class.java,
            R.id.tv_letter to StudyLetterActivity::class.java, R.id.layout_report_lesson to CourseReportActivity::class.java,
            R.id.layout_device_info to DeviceInfoActivity::class.java, R.id.layout_user_change to ChooseChildActivity::class.java,
            R.id.layout_alter_password to Code4ResetpasswordActivity::class.java, R.id.layout_setting to SettingActivity::class.java)
        for ((id, screen) in entries) {
            tap(me.findViewById(id))
            assertEquals(screen.name, AppDriver.nextStarted(main)?.component?.className)
        }
        // The personal report opens the web screen with the report page URL followed by the
        // current token.
        tap(me.findViewById(R.id.layout_report_personal))
        val report = AppDriver.nextStarted(main)!!
        assertEquals(Constant.StaticHtml.STUDENT_REPORT + UserManager.getToken(), report.getStringExtra(WebViewActivity.PAGE_URL))
    }

    @Test
    fun theStudyReportPosterIsDrawnAndShared() {
        val main = leo()
        // WeChat must look installed for the share to go to it, so this is set up before the
        // poster tap.
        AppDriver.installWeChat()
        tap(me(main).findViewById(R.id.layout_share_poster))
        val share = AppDriver.shareToWeChat(main)
        assertEquals("image/*", share.type)
        // The shared image must be a written, non-empty file.
        assertTrue(File(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).length() > 0)
    }

    @Test
    fun clearingTheCacheAsksFirstAndLoggingOutEndsTheSession() {
        val main = leo()
        val me = me(main)
        tap(me.findViewById(R.id.layout_clear_cache))
        clickOnDialog("确定")
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("清理成功") })

        // The token is kept before logout to check that the server dropped that session and that
        // the app's stored token became an empty string.
        val token = UserManager.getToken()
        assertTrue(rule.server.state.sessions.containsKey(token))
        tap(me.findViewById(R.id.layout_logout))
        clickOnDialog("确定")
        assertEquals(LoginActivity::class.java.name, AppDriver.nextStarted(main)?.component?.className)
        assertFalse(rule.server.state.sessions.containsKey(token))
        assertEquals("", UserManager.getToken())
    }

    @Test
    fun anEditedNameAndGradeAreKeptOnTheServerAndAnEmptyNameIsRefused() {
        val main = leo()
        tap(me(main).findViewById(R.id.layout_user_info))
        val profile = AppDriver.follow(main, UserProfileActivity::class.java)
        val chineseName = { profile.findViewById<TextView>(R.id.tv_chinese_name).text.toString() }
        assertEquals("李乐乐", chineseName())

        // Opens the name dialog, fills its first edit field, found by walking the dialog's view
        // tree with allEditTexts, and confirms.
        fun rename(name: String) {
            tap(profile.findViewById(R.id.layout_chinese_name))
            assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            allEditTexts(ShadowDialog.getLatestDialog().window!!.decorView).first().setText(name)
            clickOnDialog("确定")
        }
        ShadowToast.reset()
        // An empty name gets the refusal toast; the dialog is then dismissed by hand before the
        // next rename.
        rename("")
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("姓名不能为空") })
        ShadowDialog.getLatestDialog().dismiss()

        ShadowToast.reset()
        rename("李小乐")
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("修改中文名成功") })
        // The server keeps the child object itself, so its fields show what the app saved.
        val leo = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)
        assertEquals("李小乐", leo.get("realName").asString)
        // A new grade is kept with its text, which the next login reads.
        tap(profile.findViewById(R.id.layout_grade))
        // Picking a grade makes the server keep its text as well, which is polled on the child
        // object.
        clickOnDialog("三年级")
        assertTrue(AppDriver.waitFor { leo.get("gradeText").asString == "三年级" })
        // Opened again, the screen shows the new name.
        profile.finish()
        // A new profile screen reads the saved name.
        val again = AppDriver.start(UserProfileActivity::class.java)
        assertEquals("李小乐", again.findViewById<TextView>(R.id.tv_chinese_name).text.toString())
        // Leo's original name and grade go back for the other tests.
        leo.addProperty("realName", "李乐乐")
        leo.addProperty("grade", "grade_2")
        leo.addProperty("gradeText", "二年级")
    }

    @Test
    fun aPictureFromTheAlbumIsUploadedAndBecomesTheAvatar() {
        val main = leo()
        tap(me(main).findViewById(R.id.layout_user_info))
        val profile = AppDriver.follow(main, UserProfileActivity::class.java)
        // Granting storage and camera first lets the picture choice go on without a permission
        // request.
        Shadows.shadowOf(AppDriver.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        tap(profile.findViewById(R.id.layout_headImg))
        clickOnDialog("相册")
        // The album choice starts a pick intent for result; the test answers it with a 16x16 PNG
        // written to the cache folder.
        val pick = Shadows.shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(profile.cacheDir, "album.png")
        picture.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Shadows.shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("头像修改成功") })
        val leo = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)
        val url = leo.get("avatarUrl").asString
        // The avatar URL ends in /media/ plus the upload key, so the uploaded bytes are found by
        // that key and must match the file byte for byte.
        val key = url.substringAfter("/media/")
        assertTrue(picture.readBytes().contentEquals(rule.server.state.uploads[key]))
        // The current child that UserManager keeps has the same URL.
        assertEquals(url, UserManager.getCurrentChild()?.avatarUrl)
        // The avatar goes back for the other tests.
        leo.addProperty("avatarUrl", "http://parent-api.example/media/avatar_boy.png")
    }

    @Test
    fun aWornHeadwearShowsOnTheAvatarOfTheHomeAndMeTabs() {
        val main = leo()
        val leo = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)
        tap(me(main).findViewById(R.id.layout_user_info))
        val profile = AppDriver.follow(main, UserProfileActivity::class.java)
        /** Chooses the headwear at the position on the profile's headwear screen and saves it. */
        fun wear(position: Int) {
            tap(profile.findViewById(R.id.tv_change_headwear))
            val headwear = AppDriver.follow(profile, ChangeHeadwearActivity::class.java)
            val list = headwear.findViewById<RecyclerView>(R.id.rv_headwear)
            // The server offers three choices in a fixed order: no headwear at position 0, then
            // two headwear.
            assertTrue(AppDriver.waitFor { list.adapter!!.itemCount == 3 })
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            assertEquals(listOf("无挂饰", "小皇冠", "兔耳朵"), (0 until 3).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_headwear_name).text.toString() })
            tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
            tap(headwear.findViewById(R.id.tv_headwear_save))
            assertTrue(AppDriver.waitFor { headwear.isFinishing })
        }
        wear(1)
        // Position 1 maps to frame id 1 on the server.
        assertEquals(1, leo.get("avatarFrameId").asInt)
        // The home and me tabs fetch the child again and load its frame.
        val frame = leo.get("avatarFrameUrl").asString
        assertTrue(AppDriver.waitFor { UserManager.getCurrentChild()?.avatarFrameUrl == frame })
        // The frame view sits inside the head image of both the me tab and the home tab's list;
        // both must get a drawable, with a 10 s wait.
        val frames = listOf(me(main), main.findViewById<View>(R.id.recyclerView)).map { it.findViewById<View>(R.id.iv_headImg).findViewById<ImageView>(R.id.iv_headwear_frame) }
        assertTrue(AppDriver.waitFor(10000) { frames.all { it.drawable != null } })
        // Taken off, the frame is gone from the child that the app keeps too.
        wear(0)
        // Position 0, no headwear, leaves the frame URL empty.
        assertTrue(AppDriver.waitFor { UserManager.getCurrentChild()?.avatarFrameUrl == "" })
    }

    @Test
    fun switchingTheChildFromTheMeTabShowsTheOtherChild() {
        // Starts on the first child, whose me tab shows Tom; chooser row 1 is Amy, id 102.
        val main = AppDriver.mainOfChild(0)
        val me = me(main)
        assertTrue(AppDriver.waitFor { AppDriver.texts(me).contains("Tom") })
        tap(me.findViewById(R.id.layout_user_change))
        val choose = AppDriver.follow(main, ChooseChildActivity::class.java)
        val children = choose.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { (children.adapter?.itemCount ?: 0) >= 2 })
        children.measure(0, 0); children.layout(0, 0, 1080, 1920)
        tap(children.findViewHolderForAdapterPosition(1)!!.itemView)
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("切换学员成功") })
        // The chooser finishes after switching, and the me tab already on screen must show the new
        // child's name.
        assertTrue(choose.isFinishing)
        assertTrue(AppDriver.waitFor { AppDriver.texts(me).contains("Amy") })
        assertEquals(102, UserManager.getCurrentChild()?.id)
    }

    @Test
    fun deviceInfoCopiesTheParentsDetails() {
        val main = leo()
        tap(me(main).findViewById(R.id.layout_device_info))
        val info = AppDriver.follow(main, DeviceInfoActivity::class.java)
        tap(info.findViewById(R.id.btn_copy))
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("复制成功") })
        // The copied text is read back from the clipboard service and must contain the parent's
        // phone line.
        val clip = (info.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("家长手机号：13800000002"))
    }

    @Test
    fun aNewerVersionOnTheServerIsOfferedAndDownloaded() {
        // latestVersion is the server's live object, so changes to it show in the next check;
        // finally puts versionCode back to 1 even if an assertion fails.
        val version = rule.server.state.latestVersion
        try {
            // The same version: settings says the app is current.
            val main = leo()
            tap(me(main).findViewById(R.id.layout_setting))
            val settings = AppDriver.follow(main, SettingActivity::class.java)
            tap(settings.findViewById(R.id.layout_version))
            assertTrue(AppDriver.waitFor { ShadowToast.showedToast("已是最新版本") })

            // With versionCode 2 the server's version is newer, so the same tap now shows an
            // update offer.
            version.addProperty("versionCode", 2)
            ShadowDialog.reset()
            tap(settings.findViewById(R.id.layout_version))
            assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            val offer = ShadowDialog.getLatestDialog()
            assertTrue(AppDriver.texts(offer.window!!.decorView).contains("修复已知问题"))
            // Not forced: it can be closed.
            assertEquals(View.VISIBLE, offer.findViewById<View>(com.telrilio.parent.myx.R.id.iv_close).visibility)
            tap(offer.findViewById(R.id.btn_update))
            // The package downloads with its progress shown, then Android's installer opens on it.
            var install: Intent? = null
            assertTrue(AppDriver.waitFor(15000) {
                // Drains started activities until one with ACTION_VIEW, the installer intent,
                // appears; others started meanwhile are skipped, and the sequence ends when none
                // are left.
                install = generateSequence { Shadows.shadowOf(settings).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                install != null
            })
            assertEquals("application/vnd.android.package-archive", install!!.type)
        } finally {
            version.addProperty("versionCode", 1)
        }
    }

    @Test
    fun aForcedUpdateRefusesTheOldAppAndItsOfferCannotBeClosed() {
        val version = rule.server.state.latestVersion
        // The forced update is set before logging in, so the offer appears during login.
        version.addProperty("versionCode", 2)
        version.addProperty("forceUpdateFlag", true)
        try {
            ShadowDialog.reset()
            AppDriver.passwordLogin("13800000002", "654321")
            // Only a showing dialog with the release notes text counts, so other dialogs shown
            // during login are ignored.
            val offered = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && AppDriver.texts(it.window!!.decorView).contains("修复已知问题") } }
            assertTrue(AppDriver.waitFor { offered() != null })
            val offer = offered()!!
            // Forced: the offer is not cancelable and its close button is gone.
            assertFalse(Shadows.shadowOf(offer).isCancelable)
            assertEquals(View.GONE, offer.findViewById<View>(com.telrilio.parent.myx.R.id.iv_close).visibility)
        } finally {
            version.addProperty("versionCode", 1)
            version.addProperty("forceUpdateFlag", false)
        }
    }

    /** The app as started after the environment switch saved another web host. */
    class SwitchedEnvApp : TestMyApp() {
        /**
         * MMKV is set up and the web host saved before super.onCreate, so the app's start-up code
         * already finds it.
         */
        override fun onCreate() {
            MMKV.initialize(this)
            SwitchEnv().saveCurWebUrl("http://parent-web-test.example")
            super.onCreate()
        }
    }

    @Test
    @Config(application = SwitchedEnvApp::class)
    fun theSavedEnvironmentIsAppliedOnStart() {
        // Both the app's web URL field and the report page constant must begin with the saved
        // host.
        assertEquals("http://parent-web-test.example", MyApp.getInstance().mWebUrl)
        assertTrue(Constant.StaticHtml.STUDENT_REPORT.startsWith("http://parent-web-test.example/"))
    }

    /**
     * Depth-first walk collecting EditTexts in child order; views that are neither EditText nor
     * ViewGroup add nothing.
     */
    private fun allEditTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { allEditTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /** The personal report's web page from the me tab, and what its script calls on the app. */
    private fun reportPage(): Pair<WebViewActivity, WebViewActivity.JsInterface> {
        val main = leo()
        tap(me(main).findViewById(R.id.layout_report_personal))
        val page = AppDriver.follow(main, WebViewActivity::class.java)
        // The web view wraps a system WebView, whose shadow records the loaded URL and the script
        // interfaces added to it.
        val system = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView
        assertEquals(Constant.StaticHtml.STUDENT_REPORT + UserManager.getToken(), Shadows.shadowOf(system).lastLoadedUrl)
        // The bridge is fetched under the name ishowParent and called directly, as the page's
        // script would call it.
        return page to Shadows.shadowOf(system).getJavascriptInterface("ishowParent") as WebViewActivity.JsInterface
    }

    @Test
    fun thePersonalReportPageLoadsAndItsBridgeOpensTheAppsScreens() {
        val (page, bridge) = reportPage()
        bridge.gotoLetterPage()
        AppDriver.idle()
        assertEquals(StudyLetterActivity::class.java.name, AppDriver.nextStarted(page)?.component?.className)
        // With today's task on the home tab, the listening link opens the lesson's sound.
        assertTrue(AppDriver.waitFor { MyApp.getInstance().mHasDailyTask })
        bridge.gotoListenPage(2101)
        val listen = AppDriver.nextStarted(page)!!
        assertEquals(com.telrilio.parent.module.media.MediaActivity::class.java.name, listen.component?.className)
        bridge.picbookStudyAgain(7)
        assertEquals(com.telrilio.parent.module.extension.PicbookDetailActivity::class.java.name, AppDriver.nextStarted(page)?.component?.className)
        // A link that the page hands over is shared.
        AppDriver.installWeChat()
        bridge.onShareUrlClicked("学习报告", "一周的学习", "", "http://parent-web.example/share")
        // The shared text must end with the link the page handed over.
        assertTrue(AppDriver.shareToWeChat(page).getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://parent-web.example/share"))
        bridge.closeShop()
        // closeShop finishes the web page.
        assertTrue(page.isFinishing)
    }

    /** Saving a picture decodes it, which Robolectric's legacy graphics can't: this test runs with its native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThePageHandsOverIsSavedAmongTheDevicesPhotos() {
        val (page, bridge) = reportPage()
        // The DCIM folder is made up front; exactly one file is expected in it afterwards.
        val dcim = File(android.os.Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        val png = java.io.ByteArrayOutputStream()
        // A 40x30 blue PNG is sent as a base64 data URL with no line breaks.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, png)
        bridge.saveBitmapFromJs("data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP))
        // The app's toast (utilcode's) shows its text in a view of its own.
        assertTrue(AppDriver.waitFor { ShadowToast.getLatestToast()?.view?.let { AppDriver.texts(it) } == listOf("保存成功") })
        // The picture is a photo in the device's camera folder, and the gallery has it.
        val saved = dcim.listFiles()!!.single()
        // Decoding the saved file and finding width 40 shows the same picture was written.
        assertEquals(40, saved.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        // Exactly one insert into the content resolver, to the external images URI and under the
        // saved file's name.
        val added = Shadows.shadowOf(page.contentResolver).insertStatements.single()
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, added.uri)
        assertEquals(saved.name, added.contentValues.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME))
    }
}
