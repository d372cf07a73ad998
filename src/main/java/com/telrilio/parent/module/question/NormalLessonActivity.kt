/*
 * Runs one lesson as a sequence of question pages: a download fragment and a LayaLoadedEvent must
 * both arrive before the first page is shown. After that, each page is either the single
 * long-lived gopher fragment or a fresh question fragment put on the back stack. Pages call back
 * through IQuestionBridge to move forward or back and to report finished voice recordings, which
 * are uploaded while a counter tracks how many are still in flight. On the last page, the answers
 * of every topic are gathered and submitted. A pause overlay, shown on back press, loss of audio
 * focus or moving to the background, posts LessonSuspendEvent so pages can halt, and the entity is
 * saved to QuestionCacheManager at page changes, on exit and after a submit.
 */
package com.telrilio.parent.module.question

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.AppUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.LayaLoadedEvent
import com.telrilio.parent.event.LessonSuspendEvent
import com.telrilio.parent.event.QuestionCompleteEvent
import com.telrilio.parent.event.ResourceDownloadedEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.media.RetryWithDelay
import com.telrilio.parent.module.question.bean.AnswerResult
import com.telrilio.parent.module.question.bean.CourseLessonTopicPackage
import com.telrilio.parent.module.question.bean.QuestionEntity
import com.telrilio.parent.module.question.bean.TaskSubmitResult
import com.telrilio.parent.module.question.model.QuestionCacheManager
import com.telrilio.parent.module.question.model.QuestionModel
import com.telrilio.parent.module.question.model.getFragment
import com.telrilio.parent.module.question.sound.SingEngineManager
import com.telrilio.parent.music.AudioFocusManager
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.utils.AppBackgroundMonitor
import com.telrilio.parent.utils.ScreenAdapterUtil
import com.telrilio.parent.utils.UploadManager
import com.telrilio.parent.utils.log.LogUtil
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView

import io.reactivex.Observable

import java.io.File
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NormalLessonActivity : BaseActivity(), IQuestionBridge, AppBackgroundMonitor.BackgroundListener {

    /**
     * Read from the saved bundle or the intent in onCreate, and 0 when neither holds the key. They
     * are passed unchanged to DownloadFrag, to the answer upload and to the course report.
     */
    var mInstStudentCourseId = 0
    var mCourseLessonId = 0
    /**
     * Assigned only by the download event handler, so any read before that event arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mQuestionEntity: QuestionEntity

    var mRestart = false

    /**
     * Created once with an empty package and added outside the back stack, so popping question
     * fragments never removes it; switchPage only shows it and hands it each gopher page.
     */
    lateinit var mGopherFragment: GopherGameFragment

    // Counts the resource download and the Laya load; questions start once both arrived
    @Volatile
    var mLoaded = 0

    /**
     * True until the first startQuestion. While true, back press stops the download and finishes
     * instead of opening the overlay; it also guards the single registration of the background
     * listener.
     */
    var mLoading = true

    var mLessonFragment: BaseQuestionFragment? = null

    /**
     * Set while the pause overlay is up, so a later move to the background does not post a second
     * suspend event.
     */
    var mProcessSuspend = false;

    private var mUploadManager: UploadManager? = null;

    /**
     * Uploads started but not yet ended by success or error; the final submit waits for this to
     * reach 0.
     */
    @Volatile
    var mVoiceUploadingNum = 0;


    companion object {
        fun start(context: Context, instStudentCourseId: Int, courseLessonId: Int, restart: Boolean = false) {
            val intent = Intent(context, NormalLessonActivity::class.java)
            // The key for the student course id ends with a space, and this exact string is also
            // read in onCreate and written in onSaveInstanceState, so all three must stay
            // identical.
            intent.putExtra("instClassId ", instStudentCourseId)
            intent.putExtra("courselesson_id", courseLessonId)
            intent.putExtra("question_restart", restart)
            context.startActivity(intent);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // When a bundle exists, getInt always yields a value, so the intent is read only on a
        // fresh start.
        mInstStudentCourseId = savedInstanceState?.getInt("instClassId ", mInstStudentCourseId)
                ?: intent.getIntExtra("instClassId ", mInstStudentCourseId);
        mCourseLessonId = savedInstanceState?.getInt("courselesson_id", mCourseLessonId)
                ?: intent.getIntExtra("courselesson_id", mCourseLessonId);
        if (savedInstanceState != null) {
            // EventBus delivers this synchronously to this activity's own handler, since it is
            // registered and uses the posting thread. That handler counts the restored entity as
            // the download result, or finishes if the entity was never saved. mLoaded reaches at
            // most 1 here, so no view is touched before setContentView.
            EventBus.getDefault().post(ResourceDownloadedEvent(savedInstanceState.getParcelable("question_entity")))
            supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        PlayManager.getInstance(this).pause(true)
        if (ScreenAdapterUtil.hasNotchScreen(this)) {
            SystemUIUtils.setLayoutFullScreen(this)
            StatusBarCompat.setStatusBarDarkMode(this, false)
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.activity_lesson_normal)
        if (ScreenAdapterUtil.hasNotchScreen(this)) {
            findViewById<LinearLayout>(R.id.root_layout_lesson).addStatusBarView()
        }
        // Added without addToBackStack, so the gopher fragment survives every pop done by
        // switchPage.
        mGopherFragment = GopherGameFragment.newInstance(CourseLessonTopicPackage())
        SingEngineManager.get().init(this)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.container, mGopherFragment)
                .commitAllowingStateLoss()
        // Put on the back stack so that the pop at the start of the first switchPage removes it.
        supportFragmentManager
                .beginTransaction()
                .add(R.id.container, DownloadFrag.newInstance(mCourseLessonId, mInstStudentCourseId))
                .addToBackStack("download")
                .commitAllowingStateLoss()
        initAudioFocus()
    }

    private fun initAudioFocus() {
        AudioFocusManager.get(this)
                ?.setOnAudioFocusChangeListener { focusChange ->
                    Log.d(TAG, "focusChange=" + focusChange)
                    // Any negative focus change counts as a loss and pauses the lesson through the
                    // overlay, which also gives focus back up.
                    if (focusChange < 0) {
                        showInterruptDialog()
                    }
                }
    }

    private fun requestAudioFocus() {
        AudioFocusManager.get(this)?.requestFocus()
    }

    private fun releaseAudioFocus() {
        AudioFocusManager.get(this)?.releaseAudioFocus()
    }

    override fun onResume() {
        super.onResume()
        // Focus is asked for on every resume and again when the overlay is dismissed, because
        // showing the overlay releases it.
        requestAudioFocus()
    }

    /**
     * Runs on the posting thread. A null entity ends the activity; otherwise the entity is stored
     * and cached, and the readiness count goes up. Whichever of the two events arrives second
     * takes mLoaded to 2 and starts the questions.
     */
    @Subscribe
    fun onReceivedResourceDownloadedEvent(event: ResourceDownloadedEvent) {
        if (event.questionEntity == null) {
            LogUtil.e("ResourceDownmLoadedEvent ${event.throwable?.message}")
            ToastUtil.toast(this, "暂无数据")
            finish()
        } else {
            mQuestionEntity = event.questionEntity!!
            mLoaded++
            LogUtil.d("onReceivedResourceDownloadedEvent mLoaded=$mLoaded")
            syncProgress()
            if (mLoaded == 2) {
                startQuestion()
            }
        }
    }

    /**
     * Other half of the readiness count kept with the download handler above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedLayaEvent(event: LayaLoadedEvent) {
        mLoaded++
        LogUtil.d("onReceivedLayaEvent mLoaded=$mLoaded")
        if (mLoaded == 2) {
            startQuestion()
        }
    }

    /**
     * Shows the progress bar and ends the loading phase, which switches back press over to the
     * overlay. It then opens the page at the entity's current index.
     */
    private fun startQuestion() {
        Log.d(TAG, "startQuestion1 mLoading=$mLoading" + " mQuestionEntity.curIndex=" + mQuestionEntity.curIndex)
        if (findViewById<ConstraintLayout>(R.id.layout_progress).visibility != View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_progress).visibility = View.VISIBLE
        }
            updateProgress(mQuestionEntity.curIndex)
        if (mLoading) {
            mLoading = false
            MyApp.getInstance().mBackgroundMonitor.registerBackgroundListener(this)
        }
        switchPage(mQuestionEntity.curPage(), mQuestionEntity.isLastPage())
    }

    /**
     * First material with that id, or null when none matches; getResUrlById does the same lookup
     * for the remote URL.
     */
    fun getResPathById(materialId: Int): String? {
        return mQuestionEntity.courseMaterialList.firstOrNull { it.courseMaterialId == materialId }?.filePath
    }

    fun getResUrlById(materialId: Int): String? {
        return mQuestionEntity.courseMaterialList.firstOrNull { it.courseMaterialId == materialId }?.fileUrl
    }

    override fun onBackPressed() {
        // Before loading ends, back press cancels the download and leaves; afterwards it only
        // pauses.
        if (!mLoading) {
            showInterruptDialog()
        } else {
            Downloader.get()?.stop()
            finish()
        }
    }

    fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_pause -> if (!ButtonUtils.isFastDoubleClick(R.id.iv_pause)) {
                showInterruptDialog()
            }
            R.id.iv_feedback -> if (!ButtonUtils.isFastDoubleClick(R.id.iv_feedback)) {
                showInterruptDialog()
                // The overlay goes up first, so the lesson is already suspended when the feedback
                // screen opens over it.
                LessonFeedbackActivity.start(this, mQuestionEntity.curPage().courseLessonTopicId)
            }
            R.id.tv_resume -> {
                findViewById<View>(R.id.layout_interrupt).visibility = View.GONE
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                requestAudioFocus();
            }
            R.id.tv_restart -> if (!ButtonUtils.isFastDoubleClick(R.id.tv_restart)) {
                findViewById<View>(R.id.layout_interrupt).visibility = View.GONE
                // A gopher page is closed explicitly because its fragment is reused and stays
                // alive across the restart.
                if (mQuestionEntity.curPage().type == "hit_gopher") {
                    mGopherFragment.closePage()
                }
                mProcessSuspend = false
                EventBus.getDefault().post(LessonSuspendEvent(false))
                getProgressDialog("数据恢复中", false).show()
                // submitCourseSummary copies the answers into its own list before restartLesson
                // resets the entity, so the partial run is uploaded with hasFinished false. On
                // success those answers are cleared and saved; on failure the activity finishes.
                // That call also closes the progress dialog.
                submitCourseSummary(false)
                restartLesson()
                requestAudioFocus();
            }
            R.id.tv_exit -> if (!ButtonUtils.isFastDoubleClick(R.id.tv_exit)) {
                syncProgress()
                // Progress is saved first, so the cache holds the current position when the
                // activity ends.
                supportFragmentManager.beginTransaction().remove(mGopherFragment).commit()
                finish()
            }
        }
    }

    private fun showInterruptDialog() {
        findViewById<View>(R.id.layout_interrupt).visibility = View.VISIBLE
        // Pages receive LessonSuspendEvent(true); the tv_resume and tv_restart branches post false
        // to undo it.
        mProcessSuspend = true
        EventBus.getDefault().post(LessonSuspendEvent(true))
        releaseAudioFocus()
    }

    override fun onBackgroundStateChanged(isBackground: Boolean) {
        Log.d(TAG, "onBackgroundStateChanged $isBackground")
        // Only entering the background reacts; returning to the foreground leaves the overlay for
        // the user to dismiss.
        if (isBackground && !mProcessSuspend) {
            showInterruptDialog()
        }
    }

    /**
     * The same cleanup runs in onDestroy, so whether the activity finishes or is destroyed, the
     * engine is released, the player reset and the background listener dropped.
     */
    override fun finish() {
        super.finish()
        SingEngineManager.get().release()
        SimplePlayer.getInstance(this).reset()
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
    }

    override fun onPagePre() {
        // The bar is set before the bounds check, so on the first page it is given -1, which
        // ProgressBar clamps to 0.
        updateProgress(mQuestionEntity.curIndex - 1)
        if (mQuestionEntity.hasPre()) {
            switchPage(mQuestionEntity.pre(), mQuestionEntity.isLastPage())
        }
    }

    override fun onPageNext(isUserAction: Boolean) {
        // On the last page the bar gets curIndex + 1, the topic count: with 8 topics and curIndex
        // 7 it becomes 8, a full bar, before the submit starts.
        updateProgress(mQuestionEntity.curIndex + 1)
        if (mQuestionEntity.hasNext()) {
            switchPage(mQuestionEntity.next(), mQuestionEntity.isLastPage())
            // Saved after next(), so the cache records the new index.
            syncProgress()
        } else {
            // 最后一道题目
            LogUtil.d("onPageNext onPageNext checkUploading mVoiceUploadNum=$mVoiceUploadingNum")
            checkUploadingBeforeSubmit()
        }
    }

    private fun restartLesson() {
        // Resets the entity and reopens its current page through the same path startQuestion uses.
        mQuestionEntity.reset()
        updateProgress(mQuestionEntity.curIndex)
        switchPage(mQuestionEntity.curPage(), mQuestionEntity.isLastPage())
    }

    private fun switchPage(courseLessonTopicPackage: CourseLessonTopicPackage, isLastPage: Boolean) {
        try {
            // Removes the top back-stack entry: the download fragment on the first call, then the
            // previous question fragment. The gopher fragment is never on the stack.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
            Log.d("WQF", "mQuestionEntity.curIndex=${mQuestionEntity.curIndex}" + " isLastPage=$isLastPage")
            if (courseLessonTopicPackage.type == "hit_gopher") {
                supportFragmentManager.beginTransaction().show(mGopherFragment).commitAllowingStateLoss()
                mGopherFragment.startPlay(courseLessonTopicPackage, isLastPage)
            } else {
                // A new fragment is built for every page. Null means no fragment exists for this
                // page type, and the page is skipped by advancing as if the user went next, which
                // can lead straight to the final submit.
                mLessonFragment = getFragment(courseLessonTopicPackage, mQuestionEntity.curIndex, isLastPage)
                if (mLessonFragment != null) {
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.container, mLessonFragment!!)
                            .addToBackStack("question")
                            .commitAllowingStateLoss()
                } else {
                    onPageNext(true);
                }
            }
            if (AppUtils.isAppDebug()) {
                findViewById<TextView>(R.id.tv_test)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_test)?.text = courseLessonTopicPackage.courseLessonTopicId.toString()
            }
        } catch (e: IllegalStateException) {
            LogUtil.e("Can not perform this action after onSaveInstanceState switchPage")
        }

    }

    private fun updateProgress(index: Int) {
        // Both max and secondaryProgress equal the topic count, so the secondary layer fills the
        // whole bar behind the answered part.
        findViewById<ProgressBar>(R.id.pb_question).max = mQuestionEntity.courseLessonTopicList.size
        findViewById<ProgressBar>(R.id.pb_question).secondaryProgress = mQuestionEntity.courseLessonTopicList.size
        findViewById<ProgressBar>(R.id.pb_question).progress = index
    }

    override fun onVoiceFinish(voiceFilePath: String, courseLessonTopicId: Int) {
        uploadVoiceFile(voiceFilePath, courseLessonTopicId);
    }

    private fun uploadVoiceFile(filePath: String, courseLessonTopicId: Int, lastTime: Boolean = false) {
        // Incremented before the upload starts and decremented exactly once in each terminal
        // handler below.
        mVoiceUploadingNum++
        if (mUploadManager == null) {
            mUploadManager = UploadManager()
        }
        // The answer is matched by recording path when the upload starts; if nothing matches, the
        // returned file key is only logged and dropped.
        val courseLessonTopic = mQuestionEntity.courseLessonTopicList.firstOrNull { it.courseLessonTopicId == courseLessonTopicId }
        val answerResult = courseLessonTopic?.resultList?.firstOrNull { it.voiceRecordPath == filePath }
        mUploadManager?.upload(File(filePath), "inst_student_topic")
                ?.retryWhen(RetryWithDelay(3, 2000))
                ?.subscribe({
                    if (answerResult != null) {
                        LogUtil.d("uploadvoice2QN answerResult=$answerResult")
                        answerResult.answeredAudioKey = it.fileKey;
                        answerResult.voiceFileUploaded = true;
                    } else {
                        LogUtil.d("uploadvoice2QN answerResult=null filePath=$filePath courseLessonTopicId=$courseLessonTopicId lastTime=$lastTime")
                    }
                    mVoiceUploadingNum--
                }, {
                    LogUtil.e("uploadVoiceFile ${it.message}")
                    // Only with lastTime does a failed upload still mark the answer as uploaded;
                    // the call from onVoiceFinish leaves lastTime false.
                    if (lastTime) {
                        answerResult?.voiceFileUploaded = true;
                    }
                    mVoiceUploadingNum--
                })
    }

    private fun checkUploadingBeforeSubmit() {
        getProgressDialog("数据上传中", false).show()
        if (mVoiceUploadingNum != 0) {
            LogUtil.d("checkUploading mVoiceUploadNum=$mVoiceUploadingNum")
            var accept = false
            // Polls every 200 ms for at most 10 ticks (200 / 20), numbered 0 to 9. The first tick
            // with no pending upload, or tick 9 at about 1800 ms, submits once; accept then makes
            // takeWhile end the stream. By default these ticks run on RxJava's computation
            // scheduler.
            Observable.interval(0L, 200L, TimeUnit.MILLISECONDS)
                    .take(200L / 20)
                    .takeWhile { !accept }
                    .subscribe {
                        Log.d("wqf", "interval end t=" + it)
                        if (mVoiceUploadingNum == 0 || it == 200L / 20 - 1) {
                            accept = true;
                            submitCourseSummary();
                        }
                    }
        } else {
            submitCourseSummary()
        }
    }

    fun submitCourseSummary(hasFinished: Boolean = true) {
        LogUtil.d("submitCourseSummary hasFinished=$hasFinished")
        // Flattens the results of every topic into a single upload list.
        val answerResults:ArrayList<AnswerResult> = arrayListOf()
        for (courseLessonTopic in mQuestionEntity.courseLessonTopicList) {
            answerResults.addAll(courseLessonTopic.resultList)
        }
        // With no answers nothing is sent: the dialog is closed, and the activity ends only for a
        // finished lesson.
        if (answerResults.isNullOrEmpty()) {
            LogUtil.d("submitCourseSummary answerResults=null")
            dismissProgressDialog()
            if (hasFinished) {
                finish()
            }
            return
        }
        QuestionModel
                .uploadAnswers(mInstStudentCourseId, mCourseLessonId, answerResults, hasFinished)
                .subscribe(object : BaseSubscriber<TaskSubmitResult>() {
                    override fun onSuccess(t: TaskSubmitResult?) {
                        if (t != null) {
                            LogUtil.d("uploadAnswers result=$t")
                            if (hasFinished) {
                                EventBus.getDefault().post(QuestionCompleteEvent())
                                mQuestionEntity.reset()
                                syncProgress();
                                // The report shows coinQuantity only when completedFlag is true; a
                                // false or null flag, or a null quantity, gives 0.
                                WebViewActivity.startCourseReport(this@NormalLessonActivity, mInstStudentCourseId, mCourseLessonId, if (t.completedFlag == true) t.coinQuantity ?: 0 else 0)
                                finish()
                            } else {
                                // A mid-lesson submit clears the uploaded answers before saving,
                                // so they are not sent again.
                                syncProgress(true)
                            }
                        } else {
                            LogUtil.d("uploadAnswers result=null");
                            syncProgress();
                            if (hasFinished) {
                                finish()
                            }
                        }
                    }

                    override fun onFail(throwable: Throwable?) {
                        super.onFail(throwable)
                        LogUtil.d("uploadAnswers fail=${throwable?.message}")
                        // Any failure ends the activity, including a submit made during a restart.
                        finish()
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        dismissProgressDialog()
                    }
                });
    }

    private fun syncProgress(needReset: Boolean = false) {
        // Clearing happens before the save, so the cache never holds answers that were already
        // submitted.
        if (needReset) mQuestionEntity.clearAnswers();
        QuestionCacheManager.saveLastQuestion(mQuestionEntity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SimplePlayer.getInstance(this).reset()
        SingEngineManager.get().release()
        MyApp.getInstance().mBackgroundMonitor.unregisterBackgroundListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys mirror the reads in onCreate and must match them exactly.
        outState.putInt("instClassId ", mInstStudentCourseId)
        outState.putInt("courselesson_id", mCourseLessonId)
        outState.putBoolean("question_restart", mRestart)
        // The entity is only there once the download has finished
        if (::mQuestionEntity.isInitialized) {
            outState.putParcelable("question_entity", mQuestionEntity)
        }
    }

    fun getAnimLayout(): View {
        // The animation container is returned as a plain View for pages to place animations into.
        return findViewById<FrameLayout>(R.id.lottieAnimationContainer);
    }

    override fun onPageStart() {}
}
