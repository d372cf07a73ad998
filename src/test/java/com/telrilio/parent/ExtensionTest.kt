/*
 * Drives the extension tab under Robolectric against a local server that both tests share through
 * a class rule, and checks song playback and the song library. Each test opens the tab with
 * extension(), taps rows and follows the screens they start with AppDriver. The server's
 * episodePlays list carries state between steps: each test resets it first, and the library test
 * seeds one entry so a history row appears.
 */
package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.extension.ExtensionFragment
import com.telrilio.parent.module.extension.VideoEpisodeActivity
import com.telrilio.parent.module.extension.VideoSeasonActivity
import com.telrilio.parent.module.extension.VideoSeriesActivity
import com.telrilio.parent.module.extension.VideoSeriesType
import com.telrilio.parent.module.extension.adapter.VideoSeriesNewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The extension tab's child songs and cartoons, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ExtensionTest {
    /**
     * The ClassRule starts a single server for the whole class, so both tests see the same state
     * and each must reset what it checks.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /**
     * Opens the extension tab as a logged-in child and pairs the main activity with the tab's
     * list, which the tests search by row title.
     */
    private fun extension(): Pair<MainActivity, RecyclerView> {
        val (main, page) = AppDriver.leoOnTab(R.id.tab_view_extension, ExtensionFragment::class.java)
        return main to page.findViewById(R.id.rv_extension)
    }

    @Test
    fun aSongPlaysOnIsReportedAndResumesWhereItWasLeft() {
        // The plays are later compared as a whole list, so entries left by an earlier test must go
        // first.
        rule.server.state.episodePlays.clear()
        val (main, list) = extension()
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "童谣精选", "小熊一家") })
        AppDriver.row(list, "童谣精选")!!.performClick()
        val episode = AppDriver.follow(main, VideoEpisodeActivity::class.java)
        val title = episode.findViewById<TextView>(R.id.tv_episode_video_title)
        assertTrue(AppDriver.waitFor { title.text.toString() == "Twinkle Twinkle" })
        // A play is recorded as "series:episode", so after the first episode the list is exactly
        // one entry for series 201, episode 3211.
        assertTrue(AppDriver.waitFor { rule.server.state.episodePlays == listOf("201:3211") })
        // At its end the next episode plays, and it is reported too.
        assertTrue(AppDriver.playUntil { title.text.toString() == "Rain Rain Go Away" })
        // Only the head of the list is checked, so the later report for episode 3212 is expected
        // first.
        assertTrue(AppDriver.waitFor { rule.server.state.episodePlays.firstOrNull() == "201:3212" })
        // Leaving keeps the place; the series opens there again.
        episode.onBackPressed()
        // The sleeps with an idle between give the closing episode screen and the work it queues
        // time to finish before the row is tapped again.
        Thread.sleep(500)
        AppDriver.idle()
        Thread.sleep(600)
        AppDriver.row(list, "童谣精选")!!.performClick()
        val again = AppDriver.follow(main, VideoEpisodeActivity::class.java)
        assertTrue(AppDriver.waitFor { again.findViewById<TextView>(R.id.tv_episode_video_title).text.toString() == "Rain Rain Go Away" })
    }

    @Test
    fun theSongLibraryListsSeriesHistoryAndSeasons() {
        rule.server.state.episodePlays.clear()
        // One earlier play in series 201 gives the library a history row, which is expected to
        // read "第一季 第2集".
        rule.server.state.episodePlays.add("201:3112")
        val (main, list) = extension()
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "快乐儿歌") })
        main.findViewById<View>(R.id.tv_childsong).performClick()
        val library = AppDriver.follow(main, VideoSeriesActivity::class.java)
        val rows = library.findViewById<RecyclerView>(R.id.recyclerView)
        // The banner, what the child watched last, and the series page by page.
        assertTrue(AppDriver.waitFor { AppDriver.shows(rows, "快乐儿歌", "第一季 第2集") })
        // The adapter keeps its data by section type, and the category section must list all three
        // series in this order.
        val sections = rows.adapter as VideoSeriesNewAdapter
        assertTrue(AppDriver.waitFor { sections.getDataByType(VideoSeriesType.SERIES_CATEGORY)?.videoCategoryData?.map { it.name } == listOf("快乐儿歌", "童谣精选", "字母儿歌") })
        // Spaces the banner tap from the previous tap so it is not taken as a double tap.
        Thread.sleep(600)
        // The banner opens its series' seasons.
        assertTrue(AppDriver.waitFor { AppDriver.layOut(rows); rows.findViewById<View>(R.id.iv_video_banner_album) != null })
        rows.findViewById<View>(R.id.iv_video_banner_album).performClick()
        val seasons = AppDriver.follow(library, VideoSeasonActivity::class.java)
        val seasonRows = seasons.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { AppDriver.shows(seasonRows, "第一季", "第二季", "相关推荐") })
        // The seasons page must not list the cartoon series that the tab itself shows.
        assertEquals(false, AppDriver.texts(seasonRows).contains("小熊一家"))
    }
}
