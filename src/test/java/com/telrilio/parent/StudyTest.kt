package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.common.MeFragment
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.CourseCheckInFragment
import com.telrilio.parent.module.study.CourseReportActivity
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.common.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The study screens: task lists, course reports and the class schedule, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StudyTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private fun leo(): MainActivity = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)

    /** The rows of a list, laid out, with the texts of each. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun rowWith(list: RecyclerView, text: String) = rows(list).firstOrNull { row -> AppDriver.texts(row).any { it.contains(text) } }

    @Test
    fun theCheckInCardOpensTheCheckInTabWhoseLessonsOpenOrWait() {
        rule.server.state.lessonsDone.clear()
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { AppDriver.cards(home).any { card -> AppDriver.texts(card).any { it.contains("课程打卡") } } })
        val checkInCard = AppDriver.cards(home).first { card -> AppDriver.texts(card).any { it.contains("课程打卡") } }
        checkInCard.findViewById<View>(R.id.btn_show_more_task).performClick()
        val tasks = AppDriver.follow(main, TaskListActivity::class.java)
        // It opens on the tab asked for, once the class list has loaded.
        assertTrue(AppDriver.waitFor { tasks.findViewById<ViewPager>(R.id.viewpager)?.adapter != null })
        assertEquals(1, tasks.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val checkIn = tasks.supportFragmentManager.fragments.first { it is CourseCheckInFragment }.requireView()
        val list = checkIn.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 2 Colors") != null })
        Thread.sleep(600)
        rowWith(list, "Unit 2 Colors")!!.findViewById<View>(R.id.btn_start).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("任务还未开始，先去复习吧") })
        Thread.sleep(600)
        rowWith(list, "Unit 1 Hello")!!.findViewById<View>(R.id.btn_start).performClick()
        val lesson = AppDriver.nextStarted(tasks)!!
        assertEquals(NormalLessonActivity::class.java.name, lesson.component!!.className)
        assertEquals(5001, lesson.getIntExtra("courselesson_id", 0))
    }

    @Test
    fun theMonthTestTabListsThePhaseAndOpensItsCheckIn() {
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.btn_show_more_task) != null })
        home.findViewById<View>(R.id.btn_show_more_task).performClick()
        val tasks = AppDriver.follow(main, TaskListActivity::class.java)
        assertTrue(AppDriver.waitFor { tasks.findViewById<ViewPager>(R.id.viewpager)?.adapter?.count == 3 })
        tasks.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        val tests = tasks.supportFragmentManager.fragments.first { it is com.telrilio.parent.module.study.MonthTestFragment }.requireView()
        val list = tests.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "第1阶段月测") != null })
        Thread.sleep(600)
        rowWith(list, "第1阶段月测")!!.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(com.telrilio.parent.module.checkin.CheckInActivity::class.java.name, AppDriver.nextStarted(tasks)?.component?.className)
    }

    @Test
    fun aCourseReportOpensOnceTheLessonIsDone() {
        rule.server.state.lessonsDone.clear()
        val main = leo()
        Thread.sleep(600)
        main.supportFragmentManager.fragments.first { it is MeFragment }.requireView().findViewById<View>(R.id.layout_report_lesson).performClick()
        val reports = AppDriver.follow(main, CourseReportActivity::class.java)
        val list = reports.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 1 Hello") != null })
        // Not done yet: the report waits for the check-in.
        Thread.sleep(600)
        rowWith(list, "Unit 1 Hello")!!.findViewById<View>(R.id.btn_start).performClick()
        assertTrue(AppDriver.waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(AppDriver.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView).contains("完成闯关打卡任务才有课程报告哦"))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()

        // Done on the server: the report page opens.
        rule.server.state.lessonsDone.add("2101:5001")
        reports.finish()
        val again = AppDriver.start(CourseReportActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(rows, "去复习") != null })
        Thread.sleep(600)
        rowWith(rows, "Unit 1 Hello")!!.findViewById<View>(R.id.btn_start).performClick()
        val report = AppDriver.nextStarted(again)!!
        assertEquals(WebViewActivity::class.java.name, report.component!!.className)
        rule.server.state.lessonsDone.clear()
    }

    @Test
    fun theScheduleMarksLessonDaysAndListsTheChosenDaysLesson() {
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { AppDriver.clickCard(home, "Unit 2 Colors") })
        val schedule = AppDriver.follow(main, ClassScheduleActivity::class.java)
        // It opens on the next lesson's day and lists that lesson.
        val list = schedule.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 2 Colors") != null })
    }
}
