package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmemex.widget.SwipeLayout
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.media.MediaActivity
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.rank.RankActivity
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.study.ChooseClassDialog
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.study.TaskType
import com.telrilio.parent.module.checkin.CheckInActivity
import com.telrilio.parent.module.user.UserProfileActivity
import com.telrilio.parent.module.user.StudyLetterActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The home tab that MainActivity shows after login, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private fun home(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()

    /** Clicks a step of today's task (0 listen, 1 watch, 2 claim) and returns the prompt it shows, if any. */
    private fun clickStep(home: View, step: Int): String? {
        ShadowDialog.reset()
        val steps = home.findViewById<RecyclerView>(R.id.list_today_task)
        steps.findViewHolderForAdapterPosition(step)!!.itemView.performClick()
        AppDriver.waitFor(3000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        return AppDriver.texts(dialog.window!!.decorView).firstOrNull { it.contains("~") }.also { dialog.dismiss() }
    }

    private fun coins(home: View) = home.findViewById<TextView>(R.id.tv_coin_num)?.text?.toString() ?: ""

    @Test
    fun todaysTaskClaimsItsCoinsOnceAfterListeningAndWatching() {
        // Today starts with nothing listened, watched or claimed.
        rule.server.state.progress(2101).fill(0)
        rule.server.state.claimedToday.remove(2101)
        val coins = standin.State.child(rule.server.state.userByMobile("13800000002"), 201).get("coinQuantity").asLong
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = home(main)
        assertTrue(AppDriver.waitFor { coins(home) == "$coins" && home.findViewById<RecyclerView>(R.id.list_today_task)?.childCount == 3 })

        // Nothing done yet: listening opens the lesson's sound, watching waits for it, and coins wait for both.
        clickStep(home, 0)
        assertEquals(MediaActivity::class.java.name, AppDriver.nextStarted(main)!!.component!!.className)
        assertEquals("听满10分钟课堂录音，才可以看原版动画哦~", clickStep(home, 1))
        assertEquals("完成任务才可以领取金币哦~", clickStep(home, 2))

        // The child listens and watches (the server counts it); pulling the list down shows it.
        rule.server.state.progress(2101).let { it[0] = 600; it[1] = 2 }
        home.findViewById<SwipeLayout>(R.id.swipeLayout).onRefreshListener.onRefresh()
        AppDriver.waitFor { AppDriver.texts(home).any { it.contains("今日任务(1/1)") } }

        clickStep(home, 1)
        assertEquals(MediaActivity::class.java.name, AppDriver.nextStarted(main)!!.component!!.className)
        clickStep(home, 2)
        assertTrue(AppDriver.waitFor { coins(home) == "${coins + 20}" })
        // The coins fly in over the screen with the number claimed.
        val coinAnim = main.window.decorView.findViewById<View>(R.id.layout_coin_anim)
        assertEquals("+20", coinAnim.findViewById<TextView>(R.id.tv_coin_num).text.toString())
        assertEquals("今天已经领过了，明天再来吧~", clickStep(home, 2))
        assertEquals("${coins + 20}", coins(home))
    }

    @Test
    fun unreadLettersCardOpensTheListAndAReadLetterStopsCounting() {
        val main = AppDriver.mainOfChild(0)
        val home = home(main)
        assertTrue(AppDriver.waitFor { showsCard(home, "您有2封未读的师生信") })

        AppDriver.click(main, R.id.tv_goto_check)
        val letters = AppDriver.follow(main, StudyLetterActivity::class.java)
        val list = letters.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { list.adapter!!.itemCount >= 2 && AppDriver.texts(list).contains("本周学习反馈") })
        // Each letter shows the day it was sent.
        assertTrue(AppDriver.texts(list).any { it.startsWith("2025.12.1") })
        Thread.sleep(1000) // a person's next tap, not a double tap that the list drops
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = AppDriver.nextStarted(letters)!!.getStringExtra(WebViewActivity.PAGE_URL)!!
        // The web view loads the letter's page, which marks it read on the server.
        assertEquals(200, (URL(java.net.URI(page).toASCIIString()).openConnection() as HttpURLConnection).responseCode)

        home.findViewById<SwipeLayout>(R.id.swipeLayout).onRefreshListener.onRefresh()
        assertTrue(AppDriver.waitFor { showsCard(home, "您有1封未读的师生信") })
    }

    private fun showsCard(home: View, text: String) = AppDriver.cards(home).any { AppDriver.texts(it).contains(text) }

    @Test
    fun lessonAndMonthTestCardsAndTheListeningEventShow() {
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = home(main)
        assertTrue(AppDriver.waitFor { AppDriver.texts(home).any { it.contains("Unit 2 Colors") } })

        assertTrue(AppDriver.clickCard(home, "Unit 2 Colors"))
        val schedule = AppDriver.nextStarted(main)!!
        assertEquals(ClassScheduleActivity::class.java.name, schedule.component!!.className)
        assertTrue(schedule.getLongExtra("data", 0) > System.currentTimeMillis() / 1000)

        assertTrue(AppDriver.clickCard(home, "课程打卡"))
        val lesson = AppDriver.nextStarted(main)!!
        assertEquals(NormalLessonActivity::class.java.name, lesson.component!!.className)
        assertEquals(5001, lesson.getIntExtra("courselesson_id", 0))
        // The class's month test under way shows its card.
        assertTrue(AppDriver.waitFor { showsCard(home, "第1阶段月测") })
        // Its "去打卡" opens the month test's check-in, and its "更多" the task list's month-test tab.
        val monthTest = AppDriver.cards(home).first { AppDriver.texts(it).contains("第1阶段月测") }
        Thread.sleep(600) // a person's next tap, not a double tap
        monthTest.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(CheckInActivity::class.java.name, AppDriver.nextStarted(main)!!.component!!.className)
        monthTest.findViewById<View>(R.id.btn_show_more_task).performClick()
        assertEquals(TaskType.MONTH_TEST.value, AppDriver.nextStarted(main)!!.getIntExtra("taskType", -1))

        // The child takes part in the listening event: its entry shows and opens the challenge page.
        val event = home.findViewById<View>(R.id.lav_event)
        assertTrue(AppDriver.waitFor { event.visibility == View.VISIBLE })
        Thread.sleep(600) // a person's next tap, not a double tap
        event.performClick()
        val page = AppDriver.nextStarted(main)!!.getStringExtra(WebViewActivity.PAGE_URL)!!
        assertTrue(page, page.startsWith(Constant.StaticHtml.STUDY_CHALLENGE) && page.length > Constant.StaticHtml.STUDY_CHALLENGE.length)
    }

    @Test
    fun aChildWithoutClassesSeesTheEmptyGuideAndTheReviewCard() {
        val home = home(AppDriver.mainOfChild(1))
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.iv_guide_task_empty).visibility == View.VISIBLE })
        assertTrue(AppDriver.texts(home).none { it.startsWith("今日任务") })
        // Its review card leads to the task list.
        assertTrue(AppDriver.waitFor { AppDriver.cards(home).any { it.findViewById<View>(R.id.tv_goto_review) != null } })
        AppDriver.cards(home).first { it.findViewById<View>(R.id.tv_goto_review) != null }.findViewById<View>(R.id.tv_goto_review).performClick()
        assertEquals(TaskListActivity::class.java.name, AppDriver.nextStarted(home.context as android.app.Activity)?.component?.className)
    }

    @Test
    fun userCardAndTaskEntriesOpenTheirScreensAndTheClassSwitcher() {
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = home(main)
        assertTrue(AppDriver.waitFor { coins(home).isNotEmpty() && home.findViewById<View>(R.id.btn_show_more_task) != null })
        val entries = listOf(R.id.layout_coin to ShoppingMallActivity::class.java, R.id.tv_name to UserProfileActivity::class.java,
            R.id.btn_show_more_task to TaskListActivity::class.java)
        for ((id, screen) in entries) {
            home.findViewById<View>(id).performClick()
            assertEquals(screen.name, AppDriver.nextStarted(main)?.component?.className)
        }
        // The rank entry asks for the child's started classes and opens the ranking with them.
        Thread.sleep(600) // a person's next tap, not a double tap
        home.findViewById<View>(R.id.layout_rank).performClick()
        val rank = AppDriver.nextStarted(main)!!
        assertEquals(RankActivity::class.java.name, rank.component!!.className)
        assertEquals(listOf("启蒙一班"), rank.getParcelableArrayListExtra<ClassInfo>("rank_classes")!!.map { it.instClassName })
        // The task card's class switcher lists the child's classes.
        home.findViewById<View>(R.id.layout_change_class).performClick()
        AppDriver.idle()
        val index = main.supportFragmentManager.fragments.first { it is IndexFragment }
        val chooser = index.childFragmentManager.findFragmentByTag(ChooseClassDialog.TAG) as ChooseClassDialog
        assertTrue(AppDriver.waitFor { AppDriver.texts(chooser.dialog!!.window!!.decorView).any { it.contains("启蒙一班") } })
    }

    @Test
    fun aChildWithTwoClassesSwitchesTheTaskCardBetweenThem() {
        val main = AppDriver.mainOfChild(0)
        val home = home(main)
        val taskCard = { AppDriver.cards(home).firstOrNull { card -> AppDriver.texts(card).any { it.startsWith("今日任务(0/2)") } } }
        val className = { taskCard()?.findViewById<TextView>(R.id.tv_title_class_name)?.text?.toString() }
        assertTrue(AppDriver.waitFor { className() == "启蒙一班" })

        taskCard()!!.findViewById<View>(R.id.layout_change_class).performClick()
        AppDriver.idle()
        val index = main.supportFragmentManager.fragments.first { it is IndexFragment }
        val chooser = index.childFragmentManager.findFragmentByTag(ChooseClassDialog.TAG) as ChooseClassDialog
        val rows = chooser.dialog!!.window!!.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        Thread.sleep(600) // a person's next tap, not a double tap
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The card follows the chosen class: its name and its own listening goal (15 minutes).
        assertTrue(AppDriver.waitFor { className() == "自然拼读班" })
        assertTrue(AppDriver.texts(taskCard()!!.findViewById(R.id.list_today_task)).any { it.contains("15") })
    }
}
