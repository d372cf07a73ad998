package com.telrilio.parent

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import android.widget.TextView
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.rank.RankActivity
import com.telrilio.parent.module.rank.RankShareDialog
import com.telrilio.parent.module.rank.RankTypeArea
import com.telrilio.parent.module.rank.RankTypeAreaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import java.time.Duration

/** The listening rank from the home tab's rank entry, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RankTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /** Leo listened 30 minutes today (the server recorded it); the ranking opens from the home tab. */
    private fun rank(): RankActivity {
        rule.server.state.progress(2101)[0] = 30 * 60
        rule.server.state.progress(1101)[0] = 0
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        // First of the class today: the home card shows the top-three badge.
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.lav_rank_top3)?.visibility == View.VISIBLE })
        Thread.sleep(600) // a person's next tap, not a double tap
        home.findViewById<View>(R.id.layout_rank).performClick()
        return AppDriver.follow(main, RankActivity::class.java)
    }

    private fun board(rank: RankActivity, area: String): View =
        rank.supportFragmentManager.fragments.filterIsInstance<RankTypeAreaFragment>()
            .first { it.arguments?.getString(RankTypeAreaFragment.RANK_TYPE_AREA) == area }.requireView()

    private fun podium(board: View) = listOf(R.id.tv_name_rank_first, R.id.tv_name_rank_second, R.id.tv_name_rank_third)
        .map { board.findViewById<TextView>(it).text.toString() }

    /** The display's frames while the pager settles: time passes and the pager scrolls on. */
    private fun settle(pager: ViewPager) = repeat(40) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        pager.computeScroll()
    }

    /** A finger pulls the area's day/week/month pages past the last one (to the next area) or the first (to the one before). */
    private fun pullPastEdge(rank: RankActivity, area: String, towardsNext: Boolean) {
        val pager = board(rank, area).findViewById<ViewPager>(R.id.viewpager2_inner)
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1600)
        if (towardsNext) {
            pager.currentItem = 2
            settle(pager)
        }
        val t = SystemClock.uptimeMillis()
        val from = if (towardsNext) 900f else 180f
        val step = if (towardsNext) -120f else 120f
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 800f, 0))
        for (i in 1..6) pager.onTouchEvent(MotionEvent.obtain(t, t + i * 16L, MotionEvent.ACTION_MOVE, from + step * i, 800f, 0))
        pager.onTouchEvent(MotionEvent.obtain(t, t + 112L, MotionEvent.ACTION_UP, from + step * 6, 800f, 0))
        settle(pager)
    }

    private fun area(rank: RankActivity) = rank.findViewById<ViewPager2>(R.id.viewpager2_outer).currentItem

    @Test
    fun theBoardsRankTheClassTheSchoolAndTheCountryByListeningTime() {
        val rank = rank()
        val classBoard = board(rank, RankTypeArea.CLASS)
        assertTrue(AppDriver.waitFor { podium(classBoard) == listOf("李乐乐", "张小雨", "赵天天") })
        assertEquals("30min", classBoard.findViewById<TextView>(R.id.tv_name_rank_first_score).text.toString())

        // Pulling past the month page shows the school, then the country; past the day page, back.
        pullPastEdge(rank, RankTypeArea.CLASS, towardsNext = true)
        assertEquals(1, area(rank))
        val school = board(rank, RankTypeArea.SCHOOL)
        assertTrue(AppDriver.waitFor { podium(school) == listOf("李乐乐", "张小雨", "刘一一") })
        pullPastEdge(rank, RankTypeArea.SCHOOL, towardsNext = true)
        assertEquals(2, area(rank))
        val country = board(rank, RankTypeArea.ALL)
        assertTrue(AppDriver.waitFor { podium(country) == listOf("孙明明", "李乐乐", "张小雨") })
        pullPastEdge(rank, RankTypeArea.ALL, towardsNext = false)
        assertEquals(1, area(rank))
    }

    @Test
    fun aChildInTwoClassesSwitchesTheClassBoard() {
        rule.server.state.progress(2101)[0] = 30 * 60
        val main = AppDriver.mainOfChild(0)
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.layout_rank) != null })
        Thread.sleep(600) // a person's next tap, not a double tap
        home.findViewById<View>(R.id.layout_rank).performClick()
        val rank = AppDriver.follow(main, RankActivity::class.java)
        val classBoard = board(rank, RankTypeArea.CLASS)
        assertTrue(AppDriver.waitFor { podium(classBoard)[0] == "李乐乐" })
        classBoard.findViewById<View>(R.id.tv_title_class_name).performClick()
        AppDriver.idle()
        val area = rank.supportFragmentManager.fragments.filterIsInstance<RankTypeAreaFragment>()
            .first { it.arguments?.getString(RankTypeAreaFragment.RANK_TYPE_AREA) == RankTypeArea.CLASS }
        val chooser = area.childFragmentManager.findFragmentByTag(com.telrilio.parent.module.rank.ChooseStartedClassesDialog.TAG)!!
        val rows = chooser.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        Thread.sleep(600)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The other class's board: only its one student who listened.
        assertTrue(AppDriver.waitFor { podium(classBoard) == listOf("刘一一", "虚位以待", "虚位以待") })
        assertEquals("自然拼读班", classBoard.findViewById<TextView>(R.id.tv_title_class_name).text.toString())
    }

    @Test
    fun theSharePictureIsMadeAndHandedToAndroidsShare() {
        val rank = rank()
        // The country's board: the picture tells my own place there, which the server gives.
        rank.switchFragment(2)
        repeat(40) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        Thread.sleep(600)
        rank.findViewById<View>(R.id.btn_rank_share).performClick()
        assertTrue(AppDriver.waitFor { rank.supportFragmentManager.findFragmentByTag(RankShareDialog.TAG) != null })
        val dialog = rank.supportFragmentManager.findFragmentByTag(RankShareDialog.TAG) as RankShareDialog
        assertEquals("2", dialog.mMyRankInfo?.rankingText)
        assertEquals(30L, dialog.mMyRankInfo?.durationMin)
        val picture = dialog.requireView().findViewById<android.widget.ImageView>(R.id.iv_share_pic)
        assertTrue(AppDriver.waitFor(15000) { picture.drawable != null })
        Thread.sleep(1000) // the picture is saved on another thread
        AppDriver.idle()
        dialog.requireView().findViewById<View>(R.id.tv_share_wechat).performClick()
        var share: Intent? = null
        assertTrue(AppDriver.waitFor { share = generateSequence { Shadows.shadowOf(rank).nextStartedActivity }.firstOrNull(); share != null })
        val sent = if (share!!.action == Intent.ACTION_CHOOSER) share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else share!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun closingTheShareDialogWhileTheAvatarStillLoadsIsSafe() {
        val rank = rank()
        // Leo's picture now comes from a server that answers only when the test lets it.
        val held = java.net.ServerSocket(0).apply { soTimeout = 50 }
        UserManager.updateCurrentChild(UserManager.getCurrentChild()!!.apply { avatarUrl = "http://localhost:${held.localPort}/avatar.png" })
        System.setProperty("http.nonProxyHosts", "localhost")
        try {
            Thread.sleep(600) // a person's next tap, not a double tap
            rank.findViewById<View>(R.id.btn_rank_share).performClick()
            assertTrue(AppDriver.waitFor { rank.supportFragmentManager.findFragmentByTag(RankShareDialog.TAG) != null })
            val dialog = rank.supportFragmentManager.findFragmentByTag(RankShareDialog.TAG) as RankShareDialog
            var loading: java.net.Socket? = null
            assertTrue(AppDriver.waitFor(15000) { loading = try { held.accept() } catch (e: java.net.SocketTimeoutException) { null }; loading != null })
            dialog.requireView().findViewById<View>(R.id.iv_close).performClick()
            AppDriver.idle()
            held.close()
            loading!!.close()
            // The avatar fails after the dialog has gone; the picture is still made, without it.
            assertTrue(AppDriver.waitFor(15000) { dialog.mSharePicFile != null })
        } finally {
            System.setProperty("http.nonProxyHosts", "")
            held.close()
        }
    }
}
