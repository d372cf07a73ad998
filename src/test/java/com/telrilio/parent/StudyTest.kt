package com.telrilio.parent

import android.content.ComponentName
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.common.MeFragment
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.common.Constant
import com.telrilio.parent.module.checkin.CheckInActivity
import com.telrilio.parent.module.media.VideoListBottomSheetDialog
import com.telrilio.parent.module.media.VideoTaskPlayActivity
import com.telrilio.parent.module.study.CheckInService
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.MonthTestFragment
import com.telrilio.parent.module.study.RecordingActivity
import com.telrilio.parent.module.study.VideoPreviewActivity
import com.telrilio.parent.module.study.CourseCheckInFragment
import com.telrilio.parent.module.study.CourseReportActivity
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.common.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import org.robolectric.shadows.ShadowToast

/** The study screens: task lists, course reports and the class schedule, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StudyTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /**
     * A new password login on every call; follow then yields the MainActivity that the login leads
     * to.
     */
    private fun leo(): MainActivity = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)

    /** The rows of a list, laid out, with the texts of each. */
    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates view holders only for rows that a layout places. So it is
        // measured 1080 wide and up to 4000 tall and then laid out. Rows below 4000 px get no
        // holder, and mapNotNull drops them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * The first row any of whose texts contains the given text, or null, which lets waitFor poll
     * until the server's data has been bound.
     */
    private fun rowWith(list: RecyclerView, text: String) = rows(list).firstOrNull { row -> AppDriver.texts(row).any { it.contains(text) } }

    @Test
    fun theCheckInCardOpensTheCheckInTabWhoseLessonsOpenOrWait() {
        // ApiHandler.lessonStatus reports a lesson in lessonsDone as review. Clearing it leaves
        // the status to the lesson's start time, so Unit 1 (started) is to check in and Unit 2
        // (not started) waits.
        rule.server.state.lessonsDone.clear()
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { AppDriver.cards(home).any { card -> AppDriver.texts(card).any { it.contains("课程打卡") } } })
        // Searching within this card picks its own btn_show_more_task rather than the first one
        // anywhere in the home view.
        val checkInCard = AppDriver.cards(home).first { card -> AppDriver.texts(card).any { it.contains("课程打卡") } }
        checkInCard.findViewById<View>(R.id.btn_show_more_task).performClick()
        val tasks = AppDriver.follow(main, TaskListActivity::class.java)
        // It opens on the tab asked for, once the class list has loaded.
        assertTrue(AppDriver.waitFor { tasks.findViewById<ViewPager>(R.id.viewpager)?.adapter != null })
        // Index 1 is the pager's second page; the check-in list is then read from the
        // CourseCheckInFragment.
        assertEquals(1, tasks.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val checkIn = tasks.supportFragmentManager.fragments.first { it is CourseCheckInFragment }.requireView()
        val list = checkIn.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 2 Colors") != null })
        Thread.sleep(600)
        rowWith(list, "Unit 2 Colors")!!.findViewById<View>(R.id.btn_start).performClick()
        // A click on a lesson that has not started gives this toast instead of opening it.
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("任务还未开始，先去复习吧") })
        Thread.sleep(600)
        rowWith(list, "Unit 1 Hello")!!.findViewById<View>(R.id.btn_start).performClick()
        val lesson = AppDriver.nextStarted(tasks)!!
        assertEquals(NormalLessonActivity::class.java.name, lesson.component!!.className)
        // The lesson id reaches the next screen as the courselesson_id extra; 0 is the default
        // here, so a missing extra fails.
        assertEquals(5001, lesson.getIntExtra("courselesson_id", 0))
    }

    @Test
    fun aMonthTestVideoIsRecordedAlongAndCheckedIn() {
        // With no check-ins, both month-test videos are open, so the chooser lists two and
        // checking in one leaves one.
        rule.server.state.checkIns.clear()
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.btn_show_more_task) != null })
        Thread.sleep(600)
        home.findViewById<View>(R.id.btn_show_more_task).performClick()
        val tasks = AppDriver.follow(main, TaskListActivity::class.java)
        // ViewPager clamps currentItem to its page count, so waiting for all three pages lets
        // index 2 (the third) be selected.
        assertTrue(AppDriver.waitFor { tasks.findViewById<ViewPager>(R.id.viewpager)?.adapter?.count == 3 })
        tasks.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        val tests = tasks.supportFragmentManager.fragments.first { it is MonthTestFragment }.requireView()
        assertTrue(AppDriver.waitFor { rowWith(tests.findViewById(R.id.recyclerView), "第1阶段月测") != null })
        Thread.sleep(600)
        rowWith(tests.findViewById(R.id.recyclerView), "第1阶段月测")!!.findViewById<View>(R.id.btn_start).performClick()

        // Android hands a bound service's binder to the screen; Robolectric is told which one.
        val service = Robolectric.buildService(CheckInService::class.java).create()
        // Robolectric hands this binder to a bindService for the CheckInService component. So the
        // check-in screen binds to the service built above, which the test later drives by hand.
        shadowOf(AppDriver.app).setComponentNameAndServiceForBindService(ComponentName(AppDriver.app, CheckInService::class.java), service.get().onBind(null))
        val checkIn = AppDriver.follow(tasks, CheckInActivity::class.java)
        assertTrue(AppDriver.waitFor { checkIn.findViewById<TextView>(R.id.tv_lesson_title).text == "Hello Song" })
        checkIn.findViewById<View>(R.id.iv_play_video).performClick()
        assertEquals(VideoTaskPlayActivity::class.java.name, AppDriver.nextStarted(checkIn)?.component?.className)
        // Granted before the click, so the screen finds the recording permissions already held.
        shadowOf(AppDriver.app).grantPermissions(*Constant.Permission.RECORD_PERMISSION)
        checkIn.findViewById<View>(R.id.check_in_button).performClick()
        // Two videos wait: the chooser lists them, and the first is downloaded to record along with.
        assertTrue(AppDriver.waitFor { (checkIn.supportFragmentManager.findFragmentByTag("checkInDialog") as VideoListBottomSheetDialog?)?.view != null })
        val chooser = checkIn.supportFragmentManager.findFragmentByTag("checkInDialog") as VideoListBottomSheetDialog
        rows(chooser.requireView().findViewById(R.id.recyclerView))[0].performClick()

        // The device: a front camera with its sizes, and the recorder's file.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        Camera.open(1).apply {
            // Sizes are width x height pairs separated by commas, in Camera.Parameters' own string
            // format.
            parameters.set("preview-size-values", "1280x720,640x480")
            parameters.set("video-size-values", "1280x720,640x480")
            parameters.set("focus-mode-values", "continuous-video")
            release()
        }
        val recording = AppDriver.follow(checkIn, RecordingActivity::class.java)
        // The display: the view gets its surface, and TextureView tells its listener.
        val texture = recording.findViewById<TextureView>(R.id.surfaceView)
        texture.setSurfaceTexture(SurfaceTexture(0))
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, 1080, 1920)
        // The count-down, then the take lasts as long as the video (3 s), then the preview opens.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(10) }
        // The recorder is read by field name, so renaming mediaRecorder in RecordingActivity
        // breaks this.
        val recorder = ReflectionHelpers.getField<MediaRecorder>(recording, "mediaRecorder")
        // Robolectric's recorder writes no file, so 40,000 bytes are written to its output path
        // (0..255 repeating, as toByte wraps). The upload must later hold exactly this many.
        File(shadowOf(recorder).outputPath).writeBytes(ByteArray(40_000) { it.toByte() })
        // The first look waits only 1 ms. If the preview has not been started, 20 more rounds of
        // 200 ms (4 s of looper time) run before a look with the default wait.
        val previewIntent = AppDriver.nextStarted(recording, 1)
            ?: run { repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }; AppDriver.nextStarted(recording) }
        assertEquals(VideoPreviewActivity::class.java.name, previewIntent?.component?.className)
        val preview = AppDriver.start(VideoPreviewActivity::class.java, previewIntent)

        // Submitting goes through the receiver to the service, which uploads and checks in.
        preview.findViewById<View>(R.id.btn_submit).performClick()
        AppDriver.idle()
        // Android runs the service that the receiver starts; Robolectric only records the start.
        service.withIntent(generateSequence { shadowOf(AppDriver.app).nextStartedService }.last { it.extras != null }).startCommand(0, 1)
        // 2101:7001 is instStudentCourseId:courseMaterialId, the key ApiHandler.checkIn stores.
        // Its value is the uploaded recording's key, whose bytes must be the 40,000 written above.
        assertTrue(AppDriver.waitFor { rule.server.state.checkIns.containsKey("2101:7001") })
        assertEquals(40_000, rule.server.state.uploads[rule.server.state.checkIns["2101:7001"]]?.size)
        // The event reloads the screen: one video is left.
        assertTrue(AppDriver.waitFor { checkIn.mUnCheckInVideoList.size == 1 })
        // Cleared at the end too, since the server's state outlives this test.
        rule.server.state.checkIns.clear()
    }

    @Test
    fun aCourseReportOpensOnceTheLessonIsDone() {
        // Unit 1 must not be done at the start, or the first click would open the report instead
        // of the dialog.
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
        // A fresh activity fetches the lesson list again and so sees the lesson as done.
        val again = AppDriver.start(CourseReportActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.recyclerView)
        // 去复习 is the button text that ApiHandler.checkIns gives only to lessons in review.
        assertTrue(AppDriver.waitFor { rowWith(rows, "去复习") != null })
        Thread.sleep(600)
        rowWith(rows, "Unit 1 Hello")!!.findViewById<View>(R.id.btn_start).performClick()
        val report = AppDriver.nextStarted(again)!!
        assertEquals(WebViewActivity::class.java.name, report.component!!.className)
        // Cleared so later tests start with no lesson done.
        rule.server.state.lessonsDone.clear()
    }

    @Test
    fun theScheduleMarksLessonDaysAndListsTheChosenDaysLesson() {
        val main = leo()
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        // clickCard runs inside waitFor, so it is retried until a card showing Unit 2 Colors
        // exists and has been clicked.
        assertTrue(AppDriver.waitFor { AppDriver.clickCard(home, "Unit 2 Colors") })
        val schedule = AppDriver.follow(main, ClassScheduleActivity::class.java)
        // It opens on the next lesson's day and lists that lesson.
        val list = schedule.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 2 Colors") != null })
        // The month view moves to the next month's first day, which has no lesson, and back.
        val month = schedule.findViewById<TextView>(R.id.tv_current_day).text.toString()
        schedule.findViewById<View>(R.id.btn_collapse_calender).performClick()
        schedule.findViewById<View>(R.id.btn_next_month).performClick()
        assertTrue(AppDriver.waitFor { schedule.findViewById<TextView>(R.id.tv_current_day).text == java.time.YearMonth.parse(month).plusMonths(1).toString() })
        assertTrue(AppDriver.waitFor { rowWith(list, "Unit 2 Colors") == null })
        schedule.findViewById<View>(R.id.btn_previous_month).performClick()
        assertTrue(AppDriver.waitFor { schedule.findViewById<TextView>(R.id.tv_current_day).text == month })
    }
}
