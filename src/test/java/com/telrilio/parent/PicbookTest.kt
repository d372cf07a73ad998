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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    /** Opens the book from the extension tab, and its pages with the detail's play or read-aloud button. */
    private fun openBook(name: String, button: Int): Pair<MainActivity, PicbookContentActivity> {
        val (main, list) = extension()
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, name) })
        AppDriver.row(list, name)!!.performClick()
        val detail = AppDriver.follow(main, PicbookDetailActivity::class.java)
        assertTrue(AppDriver.waitFor { detail.findViewById<TextView>(R.id.tv_name_picbook_detail_activity).text.toString() == name })
        Thread.sleep(600)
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
}
