package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.extension.ExtensionFragment
import com.telrilio.parent.module.extension.MyworksListActivity
import com.telrilio.parent.module.extension.PicbookCategoryActivity
import com.telrilio.parent.module.extension.PicbookContentActivity
import com.telrilio.parent.module.extension.PicbookDetailActivity
import com.telrilio.parent.module.extension.PicbookListActivity
import com.telrilio.parent.module.extension.PicbookReadFinishActivity
import com.telrilio.parent.module.question.sound.SingEngineManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The picture books, from the extension tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PicbookTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private fun extension(): Pair<MainActivity, RecyclerView> {
        rule.server.state.bookStatus.clear()
        rule.server.state.booksRead.clear()
        rule.server.state.bookReports.clear()
        val (main, page) = AppDriver.leoOnTab(R.id.tab_view_extension, ExtensionFragment::class.java)
        return main to page.findViewById(R.id.rv_extension)
    }

    /**
     * Opens the book from the extension tab, and its pages with the detail's play or read-aloud button; with [framesPaused],
     * time goes on from there only as the test plays the screen on (the mic's animation would run the clock in every frame).
     */
    private fun openBook(name: String, button: Int, framesPaused: Boolean = false): Pair<MainActivity, PicbookContentActivity> {
        val (main, list) = extension()
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, name) })
        AppDriver.row(list, name)!!.performClick()
        val detail = AppDriver.follow(main, PicbookDetailActivity::class.java)
        assertTrue(AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_name_picbook_detail_activity).text.toString() == name })
        Thread.sleep(600)
        ShadowChoreographer.setPaused(framesPaused)
        detail.findViewById<View>(button).performClick()
        return main to AppDriver.follow(detail, PicbookContentActivity::class.java)
    }

    /** The picture-book library from the extension tab, once it shows the texts; the category's "more" list. */
    private fun moreOf(main: MainActivity, category: String, vararg shown: String): PicbookListActivity {
        Thread.sleep(600)
        main.findViewById<View>(R.id.tv_picbook).performClick()
        val library = AppDriver.follow(main, PicbookCategoryActivity::class.java)
        val rows = library.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { AppDriver.shows(rows, category, *shown) })
        Thread.sleep(600)
        AppDriver.row(rows, category)!!.findViewById<View>(R.id.tv_more).performClick()
        return AppDriver.follow(library, PicbookListActivity::class.java)
    }

    /** Whether the speech engine (the SingSound stand-in) is recording the child. */
    private fun recording(): Boolean {
        val engine = ReflectionHelpers.getField<Any?>(SingEngineManager.get(), "mSingEngine") ?: return false
        return ReflectionHelpers.getField<Boolean>(engine, "recording")
    }

    @Test
    fun aBookIsPlayedPageByPageToItsFinishAndShowsAmongTheRecentOnes() {
        val (main, reading) = openBook("The Little Cat", R.id.mb_play_picbook_detail_activity)
        // Each page's sound plays, the page turns, and after the last one the finish page opens.
        var finish: android.content.Intent? = null
        assertTrue(AppDriver.playUntil(60) { finish = shadowOf(reading).nextStartedActivity; finish != null })
        assertEquals(PicbookReadFinishActivity::class.java.name, finish!!.component!!.className)
        assertTrue(AppDriver.waitFor { rule.server.state.bookStatus["201:51"] == "PLAYED" })
        val finished = AppDriver.start(PicbookReadFinishActivity::class.java, finish)
        assertTrue(AppDriver.waitFor { finished.findViewById<TextView>(R.id.tv_number_picbook_read_finish_activity).text.toString() == "第1本绘本" })
        // Its picture goes to WeChat (saved among the device's photos, whose folder a device has).
        AppDriver.installWeChat()
        java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").mkdirs()
        AppDriver.clickText(finished.window.decorView, "分享")
        val share = AppDriver.shareToWeChat(finished)
        assertEquals("image/*", share.type)
        assertTrue(java.io.File(share.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)!!.path!!).length() > 0)

        // The library: the book is the recent one; a category's more lists all its books.
        val books = moreOf(main, "动物", "生活", "未跟读")
        assertTrue(AppDriver.waitFor { AppDriver.shows(books.findViewById(R.id.recyclerView), "The Little Cat", "Big Dog", "Birds", "At the Zoo") })
    }

    @Test
    fun theInstitutionsOwnBooksAreListedInFull() {
        val (main, _) = extension()
        val books = moreOf(main, "自研绘本")
        assertTrue(AppDriver.waitFor { AppDriver.shows(books.findViewById(R.id.recyclerView), "Hello, Teacher", "Good Morning", "Goodbye") })
    }

    @Test
    fun aWorkIsPlayedAndSharedFromMyWorks() {
        // Leo read a book aloud earlier; its report is among his works.
        rule.server.state.bookReports.clear()
        rule.server.state.bookReports.add(rule.server.state.map("reportId", 9, "instStudentId", 201, "bookId", 51,
            "bookName", "The Little Cat", "star", 3, "coverUrl", "http://parent-api.example/media/book_51.png",
            "typeText", "跟读", "title", "Leo读了《The Little Cat》", "gmtReportText", "2026-12-17"))
        val (main, me) = AppDriver.leoOnTab(R.id.tab_view_mine, com.telrilio.parent.module.common.MeFragment::class.java)
        me.findViewById<View>(R.id.tv_works).performClick()
        val works = AppDriver.follow(main, MyworksListActivity::class.java)
        val list = works.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "Leo读了《The Little Cat》") })
        val row = AppDriver.row(list, "Leo读了《The Little Cat》")!!
        Thread.sleep(600)
        row.findViewById<View>(com.telrilio.parent.myx.R.id.iv_mywork_play).performClick()
        val page = AppDriver.nextStarted(works)!!
        assertTrue(page.getStringExtra(WebViewActivity.PAGE_URL)!!.contains("/picbook/mywork?reportId=9&instStudentId=201"))
        AppDriver.installWeChat()
        Thread.sleep(600)
        row.findViewById<View>(com.telrilio.parent.myx.R.id.tv_mywork_share).performClick()
        val sent = AppDriver.shareToWeChat(works).getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        assertTrue(sent, sent.contains("/picbook/mywork-share?reportId=9&instStudentId=201"))
    }

    /** Opens Big Dog to read aloud, and reads both its pages after the sentence. */
    private fun readBigDogAloud(): PicbookContentActivity {
        // The child's voice at the microphone: a tone, as fast as a device gives it.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size / 32L)
                for (i in offset until offset + size step 2) { data[i] = 0; data[i + 1] = if (i % 64 < 32) 16 else -16 }
                return size
            }
        })
        val (_, reading) = openBook("Big Dog", R.id.mb_follow_picbook_detail_activity, framesPaused = true)
        val mic = reading.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_mic_picbook_content_activity)
        val stars = reading.findViewById<View>(R.id.lottie_star_play_recording_picbook_content_activity)
        // On each page the sentence plays, the child reads it after (the mic records until tapped), the score shows as stars,
        // and the voice plays back.
        repeat(2) {
            assertTrue(AppDriver.playUntil(120) { recording() && mic.frame != 0 && mic.frame != 49 })
            AppDriver.playUntil(1) { false }
            mic.performClick()
            assertTrue(AppDriver.playUntil(120) { !recording() && stars.visibility == View.VISIBLE })
        }
        return reading
    }

    @Test
    fun aBookReadAloudIsScoredReportedAndListedAmongMyWorks() {
        val reading = readBigDogAloud()
        var report: android.content.Intent? = null
        assertTrue(AppDriver.playUntil(120) { report = shadowOf(reading).nextStartedActivity; report != null })
        assertEquals(WebViewActivity::class.java.name, report!!.component!!.className)
        assertEquals("COMPLETED", rule.server.state.bookStatus["201:52"])
        assertEquals(1, rule.server.state.bookReports.size)
        // The report is among the child's works.
        val works = AppDriver.start(MyworksListActivity::class.java)
        assertTrue(AppDriver.playUntil(120) { AppDriver.shows(works.findViewById(R.id.recyclerView), "Leo读了《Big Dog》") })
    }

    @Test
    fun aReadAloudReportTheServerRefusesLeavesTheBookOpenWithoutItsUploadDialog() {
        val reading = readBigDogAloud()
        // The server has lost the first page's voice, so it refuses the report.
        rule.server.state.uploads.clear()
        fun uploading() = ShadowDialog.getLatestDialog()?.takeIf { AppDriver.texts(it.window!!.decorView).contains("数据上传中") }
        assertTrue(AppDriver.playUntil(120) { uploading() != null })
        assertTrue(AppDriver.playUntil(30) { !uploading()!!.isShowing })
        assertFalse(reading.isFinishing)
        assertNull(shadowOf(reading).nextStartedActivity)
        assertEquals(0, rule.server.state.bookReports.size)
    }
}
