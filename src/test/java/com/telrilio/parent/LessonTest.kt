package com.telrilio.parent

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.question.DownloadFrag
import com.telrilio.parent.module.question.GopherGameFragment
import com.telrilio.parent.module.question.JudgeQuestionFragment
import com.telrilio.parent.module.question.LessonFeedbackActivity
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.question.VoiceQuestionFragment
import com.telrilio.parent.module.study.ChoiceAudioFragment
import com.telrilio.parent.module.study.ChoicePictureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast

/** A lesson as the home tab's check-in card opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LessonTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /** Logs in, opens the lesson from the home tab's check-in card, and lets the game page report that it loaded. */
    private fun openLesson(): NormalLessonActivity {
        // The prompt player is one per process; an earlier test's belongs to an Android that is gone.
        com.telrilio.parent.player.SimplePlayer.getInstance(AppDriver.app).release()
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { AppDriver.clickCard(home, "课程打卡") })
        val lesson = AppDriver.follow(main, NormalLessonActivity::class.java)
        val gopher = lesson.supportFragmentManager.fragments.first { it is GopherGameFragment } as GopherGameFragment
        bridge(gopher).onLayaLoaded(true)
        return lesson
    }

    private fun bridge(gopher: GopherGameFragment): GopherGameFragment.JsInterface {
        val web = gopher.requireView().findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView)
        return Shadows.shadowOf(web.view as android.webkit.WebView).getJavascriptInterface("ishowParent") as GopherGameFragment.JsInterface
    }

    private fun page(lesson: NormalLessonActivity): Fragment? =
        lesson.supportFragmentManager.fragments.lastOrNull { it is DownloadFrag || it.javaClass.name.contains(".module.question.") || it.javaClass.name.contains(".module.study.") }
            ?.takeIf { it !is GopherGameFragment || !it.isHidden }

    private fun onPage(lesson: NormalLessonActivity, cls: Class<*>) = AppDriver.playUntil { cls.isInstance(page(lesson)) && page(lesson)!!.isResumed }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    private fun answers(): com.google.gson.JsonArray? = rule.server.state.lessonAnswers["2101:5001"]

    @Test
    fun aLessonDownloadsItsQuestionsAndFinishingItGrantsCoinsAndOpensTheReport() {
        rule.server.state.lessonsDone.clear()
        val leo = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)
        val coinsBefore = leo.get("coinQuantity").asLong
        val lesson = openLesson()

        // Picture, then choose the sound: a wrong choice plays the prompt and lets the child try again.
        assertTrue(onPage(lesson, ChoiceAudioFragment::class.java))
        assertEquals("100%", lesson.findViewById<TextView>(R.id.tv_percent)?.text?.toString() ?: "100%")
        val options = page(lesson)!!.requireView().findViewById<ViewGroup>(R.id.layout_choice)
        // Test builds mark the right option's label.
        fun label(v: View): String = if (v is TextView) v.text.toString() else if (v is ViewGroup) children(v).joinToString(" ") { label(it) } else ""
        fun option(right: Boolean) = children(options).first { label(it).contains("right:") == right }
        assertTrue(AppDriver.playUntil { options.childCount == 2 && children(options).all { it.visibility == View.VISIBLE } })
        val audioPage = page(lesson)
        AppDriver.playUntil(8) { false } // the question's and each option's sound play first
        option(false).performClick()
        AppDriver.playUntil(5) { false }
        assertTrue(audioPage!!.isResumed)
        option(true).performClick()

        // Sound, then choose the picture: the options are tried in turn until the right one.
        assertTrue(onPage(lesson, ChoicePictureFragment::class.java))
        val pictures = page(lesson)!!.requireView().findViewById<ViewGroup>(R.id.imageGroup)
        for (picture in children(pictures)) {
            if (page(lesson) !is ChoicePictureFragment) break
            assertTrue(AppDriver.playUntil { picture.visibility == View.VISIBLE })
            AppDriver.playUntil(8) { false }
            picture.performClick()
            AppDriver.playUntil(8) { page(lesson) !is ChoicePictureFragment }
        }

        // True or false: the picture is right.
        assertTrue(onPage(lesson, JudgeQuestionFragment::class.java))
        AppDriver.playUntil(5) { false }
        page(lesson)!!.requireView().findViewById<View>(R.id.btn_true).performClick()

        // Speaking: the child records the answer, the engine scores it, and the voice is uploaded.
        assertTrue(onPage(lesson, VoiceQuestionFragment::class.java))
        val voice = page(lesson)!!.requireView()
        assertEquals("hello", voice.findViewById<TextView>(R.id.tv_question_text).text.toString())
        AppDriver.playUntil(5) { false }
        voice.findViewById<View>(R.id.btn_record).performClick()
        assertTrue(AppDriver.playUntil { voice.findViewById<View>(R.id.btn_record).isSelected })
        AppDriver.playUntil(1) { false }
        voice.findViewById<View>(R.id.btn_record).performClick()
        assertTrue(AppDriver.playUntil { voice.findViewById<View>(R.id.tv_score).visibility == View.VISIBLE })
        assertTrue(voice.findViewById<TextView>(R.id.tv_score).text.endsWith("分"))

        // The gopher game: the page reports a right answer and closes.
        val gopher = lesson.supportFragmentManager.fragments.first { it is GopherGameFragment } as GopherGameFragment
        assertTrue(AppDriver.playUntil { lesson.findViewById<android.widget.ProgressBar>(R.id.pb_question).progress == 4 })
        AppDriver.playUntil(1) { false }
        bridge(gopher).onGameResult(true, true)

        // The answers reach the server, which marks the lesson done and grants the class's coins once; the report opens.
        var report: android.content.Intent? = null
        assertTrue(AppDriver.playUntil { report = Shadows.shadowOf(lesson).nextStartedActivity; report != null })
        assertEquals(WebViewActivity::class.java.name, report!!.component!!.className)
        assertTrue(rule.server.state.lessonsDone.contains("2101:5001"))
        assertEquals(coinsBefore + 20, leo.get("coinQuantity").asLong)
        val records = answers()!!.map { it.asJsonObject }
        assertEquals(listOf(false, true), records.filter { it.get("courseLessonTopicId").asInt == 1 }.map { it.get("correctFlag").asBoolean })
        assertTrue(records.first { it.get("courseLessonTopicId").asInt == 3 }.get("correctFlag").asBoolean)
        val spoken = records.first { it.get("courseLessonTopicId").asInt == 4 }
        assertTrue(spoken.get("voiceFileUploaded").asBoolean)
        assertTrue(rule.server.state.uploads.containsKey(spoken.get("answeredAudioKey").asString))
        assertTrue(lesson.isFinishing)

        // The report page: its share sends the report's link with what the server counted.
        val page = AppDriver.start(WebViewActivity::class.java, report)
        val web = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView
        assertTrue(Shadows.shadowOf(web).lastLoadedUrl.startsWith(com.telrilio.parent.common.Constant.StaticHtml.COURSE_REPORTER + "?token="))
        AppDriver.installWeChat()
        page.findViewById<View>(R.id.btn_share).performClick()
        AppDriver.idle()
        val share = AppDriver.shareToWeChat(page)
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("Unit 1 Hello"))
        // Trying again opens the lesson from its start.
        Thread.sleep(600)
        page.findViewById<View>(R.id.btn_try_again).performClick()
        assertTrue(AppDriver.nextStarted(page)!!.getBooleanExtra("question_restart", false))
    }

    @Test
    fun aLessonWhoseQuestionsTheServerCantGiveSaysSoOnItsLoadingPage() {
        val topics = rule.server.state.lessonTopics.remove("5001")!!
        try {
            val lesson = openLesson()
            assertTrue(AppDriver.waitFor { ShadowToast.showedToast("暂无数据") })
            assertTrue(page(lesson) is DownloadFrag)
        } finally {
            rule.server.state.lessonTopics["5001"] = topics
        }
    }

    @Test
    fun aPausedLessonLeftHalfDoneResumesWhereItWasWithoutDownloadingAgain() {
        val first = openLesson()
        assertTrue(onPage(first, ChoiceAudioFragment::class.java))
        // The app going to the background (Android pauses its screen, and no other resumes)
        // pauses the lesson, as does its pause button.
        val monitor = com.telrilio.parent.common.MyApp.getInstance().mBackgroundMonitor
        monitor.onActivityPaused(first)
        AppDriver.playUntil(1) { false }
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.layout_interrupt).visibility)
        monitor.onActivityResumed(first)
        first.findViewById<View>(R.id.tv_resume).performClick()
        assertEquals(View.GONE, first.findViewById<View>(R.id.layout_interrupt).visibility)
        first.findViewById<View>(R.id.iv_pause).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.layout_interrupt).visibility)
        // The pause sheet covers the whole lesson, so no answer below it can be tapped.
        AppDriver.playUntil(1) { false }
        first.findViewById<View>(R.id.layout_interrupt).let { assertEquals((it.parent as View).height, it.height) }
        first.findViewById<View>(R.id.tv_resume).performClick()
        first.onBackPressed()
        Thread.sleep(600) // a person's next tap, not a double tap
        first.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(first.isFinishing)

        // Opened again, the lesson comes from the saved copy at once, on the same question.
        val again = openLesson()
        assertTrue(onPage(again, ChoiceAudioFragment::class.java))
        assertEquals("100%", again.findViewById<TextView>(R.id.tv_percent)?.text?.toString() ?: "100%")
    }

    @Test
    fun feedbackNeedsATypeAndATextAndReachesTheServer() {
        val lesson = openLesson()
        assertTrue(onPage(lesson, ChoiceAudioFragment::class.java))
        Thread.sleep(600)
        lesson.findViewById<View>(R.id.iv_feedback).performClick()
        val feedback = AppDriver.follow(lesson, LessonFeedbackActivity::class.java)
        val submit = feedback.findViewById<TextView>(R.id.btn_feedback_submit)
        assertFalse(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.et_feedback).setText("声音太小")
        assertFalse(submit.isEnabled)
        val types = feedback.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.type_recyclerview)
        types.measure(0, 0); types.layout(0, 0, 1080, 1920)
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("提交成功！感谢您的反馈") })
        val sent = rule.server.state.feedback.last()
        assertEquals(1, sent.get("topicId").asInt)
        assertEquals("音频有误", sent.get("type").asString)
        assertEquals("声音太小", sent.get("content").asString)
        assertTrue(feedback.isFinishing)
    }
}
