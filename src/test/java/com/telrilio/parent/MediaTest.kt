package com.telrilio.parent

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.media.AudioListBottomSheetDialog
import com.telrilio.parent.module.media.AudioPlayFrag
import com.telrilio.parent.module.media.MediaActivity
import com.telrilio.parent.module.media.VideoListBottomSheetDialog
import com.telrilio.parent.module.media.VideoPlayFrag
import com.telrilio.parent.module.media.VideoTaskPlayActivity
import com.telrilio.parent.module.media.getAudioPosition
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.study.TodayTaskFragment
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.player.SimplePlayer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** A lesson's listening and watching (MediaActivity), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    @Before
    fun today() {
        // Nothing watched or claimed today; the listening goal (600 s) is four seconds away.
        rule.server.state.progress(2101).let { it[0] = 596; it[1] = 0 }
        rule.server.state.videoWatches.clear()
        rule.server.state.claimedToday.remove(2101)
        // The device's player plays the lesson's 20-second recording.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // PlayManager keeps the application it was first given, as on a device; each test has a new one.
        PlayManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** The screen that a step of today's task on Leo's home tab opens (0 listen, 1 watch). */
    private fun openStep(step: Int): MediaActivity {
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        val steps = home.findViewById<RecyclerView>(R.id.list_today_task)
        assertTrue(AppDriver.waitFor { steps.childCount == 3 })
        // From here time goes on only as the test plays the screen on (the turning cover would run the clock in every frame).
        ShadowChoreographer.setPaused(true)
        steps.findViewHolderForAdapterPosition(step)!!.itemView.performClick()
        return shown(main)
    }

    /**
     * The media screen that the activity started, with the server's answers held back until the screen is shown: on a
     * device its first frame comes long before the network answers, and the pages that take the answer exist by then.
     */
    private fun shown(from: android.app.Activity): MediaActivity {
        val screenShown = java.util.concurrent.CountDownLatch(1)
        RxJavaPlugins.setIoSchedulerHandler { io -> Schedulers.from { work -> io.scheduleDirect { screenShown.await(); work.run() } } }
        try {
            return AppDriver.follow(from, MediaActivity::class.java)
        } finally {
            screenShown.countDown()
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    /** Waits for the lesson's sound to come from the server and play. */
    private fun playsOn(screen: MediaActivity): Boolean = AppDriver.playAtDevicePace(30) { PlayManager.getInstance(screen).isPlaying }

    @Test
    fun listeningPlaysTheLessonWithItsAnswersAndReachesTheGoal() {
        val media = openStep(0)
        assertTrue(playsOn(media))
        val page = media.supportFragmentManager.fragments.first { it is AudioPlayFrag }.requireView()
        assertEquals("Unit 1 Hello-正式课", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The playing lesson shows in the notification.
        val notifications = shadowOf(AppDriver.app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Unit 1 Hello-正式课", notifications.single().extras.getString("android.title"))
        // At its third second the child's own answer is played in, from the file downloaded beforehand (a short one, which
        // may have played through by the time the test looks).
        val answer = com.telrilio.parent.common.AppStorageHelper.getClassRecordVoiceFile().resolve("leo_5001_1.wav")
        val inserted = SimplePlayer.getInstance(AppDriver.app)
        val insertedPlayer = org.robolectric.util.ReflectionHelpers.getField<com.google.android.exoplayer2.Player>(inserted, "exoPlayer")
        assertTrue(AppDriver.playAtDevicePace(5) {
            inserted.currentMedia?.path == answer.absolutePath &&
                (inserted.isPlaying() || insertedPlayer.playbackState == com.google.android.exoplayer2.Player.STATE_ENDED)
        })
        // Past the goal the time is reported, and the cartoons open.
        assertTrue(AppDriver.playAtDevicePace(30) { rule.server.state.progress(2101)[0] >= 600 })
        assertTrue(AppDriver.waitFor { media.findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled })
        // The day's listening so far (the server's 596 s and what was played since) shows in minutes.
        assertTrue(page.findViewById<TextView>(R.id.tv_usertime).text.startsWith("10:0"))
        // The play list holds the lesson under way.
        page.findViewById<View>(R.id.iv_playlist).performClick()
        val frag = media.supportFragmentManager.fragments.first { it is AudioPlayFrag }
        val sheet = { frag.childFragmentManager.findFragmentByTag(AudioListBottomSheetDialog.TAG) as? DialogFragment }
        assertTrue(AppDriver.playUntil(2) { sheet()?.dialog?.isShowing == true })
        AppDriver.layOut(sheet()!!.requireView())
        assertTrue(AppDriver.texts(sheet()!!.requireView()).contains("Unit 1 Hello-正式课"))
    }

    @Test
    fun watchingTheCartoonsCountsEachAndTheGiftGivesTheDaysCoins() {
        rule.server.state.progress(2101)[0] = 600
        val coins = standin.State.child(rule.server.state.userByMobile("13800000002"), 201).get("coinQuantity").asLong
        val media = openStep(1)
        // It opens on the cartoons, at the first one not yet watched.
        assertTrue(AppDriver.playUntil(120) { media.supportFragmentManager.fragments.any { it is VideoPlayFrag && it.view != null } })
        val page = media.supportFragmentManager.fragments.first { it is VideoPlayFrag }.requireView()
        assertTrue(AppDriver.playUntil(120) { page.findViewById<TextView>(R.id.tv_title).text.toString() == "Unit 1 Hello-正式课" })
        // Coins wait for the cartoons.
        ShadowDialog.reset()
        media.findViewById<View>(R.id.iv_gift).performClick()
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("完成任务才可以领取金币哦~"))
        ShadowDialog.getLatestDialog().dismiss()

        Thread.sleep(600)
        page.findViewById<View>(R.id.iv_play).performClick()
        val player = Robolectric.buildActivity(VideoTaskPlayActivity::class.java, AppDriver.nextStarted(media)).setup()
        // Both play to their end; each is counted once on the server.
        assertTrue(AppDriver.playUntil(30) { rule.server.state.videoWatches.keys.containsAll(listOf("2101:7101", "2101:7102")) })
        assertEquals(2, rule.server.state.progress(2101)[1])
        // The screen goes to the background and comes back, then the child leaves: the time is sent once.
        val watched = rule.server.state.videoWatches.values.sum()
        player.pause().saveInstanceState(Bundle()).stop().restart().start().resume()
        player.get().onBackPressed()
        assertTrue(AppDriver.waitFor { rule.server.state.progress(2101)[0] > 600 })
        Thread.sleep(500)
        AppDriver.idle()
        assertTrue(rule.server.state.progress(2101)[0] - 600 in 3 * watched..3 * watched + 3)

        // The play list marks both as watched.
        Thread.sleep(600)
        page.findViewById<View>(R.id.iv_playlist).performClick()
        val frag = media.supportFragmentManager.fragments.first { it is VideoPlayFrag }
        val list = { frag.childFragmentManager.findFragmentByTag(VideoListBottomSheetDialog.TAG) as? DialogFragment }
        assertTrue(AppDriver.playUntil(2) { list()?.dialog?.isShowing == true })
        val sheet = list()!!.requireView()
        AppDriver.layOut(sheet)
        assertEquals(2, AppDriver.texts(sheet).count { it == "已学习" })
        assertTrue(AppDriver.texts(sheet).containsAll(listOf("Hello Cartoon", "Goodbye Cartoon")))
        list()!!.dismiss()

        // Now the gift gives the day's coins.
        Thread.sleep(600)
        media.findViewById<View>(R.id.iv_gift).performClick()
        assertTrue(AppDriver.waitFor { standin.State.child(rule.server.state.userByMobile("13800000002"), 201).get("coinQuantity").asLong == coins + 20 })
    }

    @Test
    fun aFinishedLessonIsHeardAgainFromTheTaskListWhereItWasLeft() {
        rule.server.state.lessonsDone.add("2101:5001")
        try {
            val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
            val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
            assertTrue(AppDriver.waitFor { AppDriver.cards(home).any { AppDriver.texts(it).any { t -> t.startsWith("今日任务") } } })
            AppDriver.cards(home).first { AppDriver.texts(it).any { t -> t.startsWith("今日任务") } }.findViewById<View>(R.id.btn_show_more_task).performClick()
            val tasks = AppDriver.follow(main, TaskListActivity::class.java)
            assertTrue(AppDriver.waitFor { tasks.supportFragmentManager.fragments.any { it is TodayTaskFragment && it.view != null } })
            val list = tasks.supportFragmentManager.fragments.first { it is TodayTaskFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            assertTrue(AppDriver.waitFor { AppDriver.layOut(list); AppDriver.row(list, "听课堂录音") != null })
            Thread.sleep(600)
            ShadowChoreographer.setPaused(true)
            AppDriver.row(list, "听课堂录音")!!.performClick()
            val review = shown(tasks)
            // One page, the lesson's sound, under a plain title.
            assertTrue(playsOn(review))
            assertEquals(View.VISIBLE, review.findViewById<View>(R.id.tv_title).visibility)
            assertEquals(View.GONE, review.findViewById<View>(R.id.magic_indicator).visibility)
            assertEquals("Unit 1 Hello-正式课", PlayManager.getInstance(review).currentSong.songName)
            // Leaving keeps the place; the lesson starts there again.
            AppDriver.playUntil(8) { false }
            review.onBackPressed()
            val left = getAudioPosition()!!.position
            assertTrue(left >= 7000)
            Thread.sleep(600)
            AppDriver.row(list, "听课堂录音")!!.performClick()
            val again = shown(tasks)
            assertTrue(playsOn(again))
            assertTrue(AppDriver.playUntil(1) { PlayManager.getInstance(again).position >= left })
        } finally {
            rule.server.state.lessonsDone.clear()
        }
    }
}
