/*
 * Base fragment for one question page of a lesson; it loads the page packet from its arguments,
 * reports answers and voice scores, and drives moving to the next or previous page. The host must
 * implement IQuestionBridge, and the host's NormalLessonActivity, if present, supplies resource
 * paths and the animation layout. To leave a page, the root view fades and slides out, then the
 * shared player is reset, the scoring engine is cancelled, and the bridge is told to change page.
 * LessonSuspendEvent sets mProcessSuspend, which stops exit animations from starting and makes
 * dispatchNextState store a step instead of running it. An Rx timer shows an idle view after a set
 * time and is cancelled when the lesson is suspended or the view is destroyed.
 */
package com.telrilio.parent.module.question

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.common.Constant
import com.telrilio.parent.event.LessonSuspendEvent
import com.telrilio.parent.module.common.IntroPreferencesManager
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.question.bean.CourseLessonTopicPackage
import com.telrilio.parent.module.question.sound.SingEngineManager
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer
import com.melmemex.app.BaseFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class BaseQuestionFragment : BaseFragment() {
    lateinit var mPagePacket: CourseLessonTopicPackage
    var iBridge: IQuestionBridge? = null
    var mRootView: View? = null
    /**
     * Starts from the persisted flag for the page type in onCreate, and is set by the intro
     * methods so the intro runs once.
     */
    private var hadPlayIntroAnim = false
    var mProcessSuspend = false
    var mNextTaskStep: Int = 0
    var mNormalLessonActivity: NormalLessonActivity? = null
    /**
     * Counts remaining attempts: three calls to answerTimeDec bring it from 3 to 0, and then
     * checkAnyAnswerTime returns false.
     */
    open var mAnswerTime = 3
    var mIsLastPage = false
    /**
     * Kept and reused by every exit call; its old listeners are removed first so that earlier
     * navigation callbacks do not fire again.
     */
    var mExitAnimatorSet: AnimatorSet? = null
    var mIdleDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host does not implement IQuestionBridge.
        iBridge = context as IQuestionBridge
        if (context is NormalLessonActivity) {
            mNormalLessonActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A positive layoutId is inflated directly; otherwise the base class builds the view.
        mRootView = if (layoutId > 0) {
            inflater.inflate(layoutId, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }

        // leave 50dp of top padding
        mRootView?.setPadding(0, ConvertUtils.dp2px(50f), 0, 0)
        return mRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The arguments must carry a packet under "entity_bundle", because a null result cast to
        // the non-null type throws.
        mPagePacket = arguments?.getParcelable<CourseLessonTopicPackage>("entity_bundle") as CourseLessonTopicPackage
        mIsLastPage = arguments?.getBoolean("last_page") ?: false
        // A null or empty type skips the lookup, so the intro counts as not yet played.
        if (!mPagePacket.type.isNullOrEmpty()) {
            hadPlayIntroAnim = IntroPreferencesManager.isDisplayed(mPagePacket.type)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after the view exists, so the bridge can rely on the page layout being in place.
        iBridge?.onPageStart()
    }

    fun getAnimLayout(): View? {
        return mNormalLessonActivity?.getAnimLayout()
    }

    fun answerTimeDec() {
        mAnswerTime--
    }

    open fun checkAnyAnswerTime(): Boolean {
        return mAnswerTime > 0
    }

    fun getResPathById(materialId: Int): String? {
        return mNormalLessonActivity?.getResPathById(materialId)
    }

    fun getResUrlById(materialId: Int): String? {
        return mNormalLessonActivity?.getResUrlById(materialId)
    }

    /**
     * 对答案
     */
    fun submitAnswer(correct: Boolean = true) {
        if (correct) {
            mPagePacket.chooseRight()
        } else {
            mPagePacket.chooseWrong()
        }
    }

    /**
     * A null or blank voice path drops the result: nothing is uploaded and the bridge is not told.
     */
    fun submitAnswer(score: Int, voicePath: String?) {
        if (!voicePath.isNullOrBlank()) {
            mPagePacket.uploadVoiceResult(score, voicePath)
            iBridge?.onVoiceFinish(voicePath, mPagePacket.courseLessonTopicId)
        }
    }

    @Subscribe
    open fun onLessonSuspendEventFake(event: LessonSuspendEvent) {
        mProcessSuspend = event.suspend
        if (mPagePacket.type != "hit_gopher") {
            if (mPagePacket.type.isNotEmpty()) {
                Log.d("WQF", "mProcessSuspend=$mProcessSuspend mNextTaskStep=$mNextTaskStep type=${mPagePacket.type}")
            }
        }
        if (mProcessSuspend) {
            cancelIdle()
        }
        onLessonSuspendEvent()
    }

    open fun onLessonSuspendEvent() {
    }

    /**
     * Stops current audio and scoring before handing off so neither carries over to the next page.
     */
    private fun prePage() {
        SimplePlayer.getInstance(context).reset()
        SingEngineManager.get().cancel()
        iBridge?.onPagePre()
    }

    private fun nextPage(isUserAction: Boolean) {
        SimplePlayer.getInstance(context).reset()
        SingEngineManager.get().cancel()
        iBridge?.onPageNext(isUserAction)
    }

    /**
     * @param onAnimaEndListener 动画结束后的回调
     */
    fun exitFragmentNow(isUserAction: Boolean = false, onAnimaEndListener: () -> Unit = {}) {
        exitFragmentNow(mRootView, true, isUserAction, onAnimaEndListener)
    }

    /**
     * On the last page no animation runs; the callback and nextPage run at once.
     */
    private fun exitFragmentNow(view: View? = mRootView, isNext: Boolean = true, isUserAction: Boolean = false, onAnimaEndListener: () -> Unit = {}) {
        Log.d("WQF", "exitFragmentNow mIsLastPage=$mIsLastPage")
        if (mIsLastPage) {
            onAnimaEndListener()
            nextPage(isUserAction)
            return
        }

        // If the view has no parent, it returns without any navigation.
        val parent = view?.parent as ViewGroup? ?: return
        // The distance for the previous-page slide, for example parent width 1080 minus view left
        // 0 gives 1080 to the right.
        val otherViewRight = parent.width - (view?.left ?: 0)
        if (mExitAnimatorSet == null) {
            mExitAnimatorSet = AnimatorSet()
            mExitAnimatorSet?.duration = 300
        } else {
            //必须移除动画监听器
            mExitAnimatorSet?.removeAllListeners()
        }

        if (isNext) {
            // For next, the view slides left by its right edge, for example to -1080 when right is
            // 1080, while fading out.
            mExitAnimatorSet?.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(view, "translationX", 0f, -(view?.right?.toFloat() ?: 0f)))
        } else {
            mExitAnimatorSet?.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(view, "translationX", 0f, otherViewRight.toFloat()))
        }

        mExitAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Only the end event navigates, and the caller's callback runs only on the next path.
            override fun onAnimationEnd(animation: Animator) {
                if (isNext) {
                    onAnimaEndListener()
                    nextPage(isUserAction)
                } else {
                    prePage()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        // While suspended, the set is built but not started, so no page change happens.
        if (!mProcessSuspend) {
            mExitAnimatorSet?.start()
        }
    }

    /**
     * Waits 700 ms on the calling thread's looper before exiting; isUserAction defaults to
     * mIsLastPage.
     */
    fun exitFragmentDelay(isUserAction: Boolean = mIsLastPage, isNext: Boolean = true, view: View? = mRootView) {
        Handler().postDelayed({
            exitFragmentNow(view, isNext, isUserAction)
        }, 700)
    }

    /**
     * Queues the bundled wrong sound and then, if its path resolves, the page's wrong prompt file;
     * the callback runs when playback completes.
     */
    fun playWrongAudio(includePromptAudio: Boolean = true, onCompletionListener: () -> Unit = {}) {
        val warningList = mutableListOf<Media>()
        warningList.add(Media.fromAssert("sound/wrong.mp3"))
        if (includePromptAudio) {
            getResPathById(mPagePacket.wrongPromptAudioId)?.apply {
                warningList.add(Media.fromFile(this))
            }
        }
        playWarningAudio(warningList, object : PlayCallBackAdapter() {
            override fun onComplete() {
                super.onComplete()
                onCompletionListener()
            }
        })
    }

    /**
     * 只在入场时候播放一次
     */
    protected fun playIntroAudio(assertName: String, onCompletionListener: () -> Unit = {}) {
        // The flag and the saved profile entry are set as soon as playback starts, not when it
        // completes.
        if (!hadPlayIntroAnim) {
            playWarning(assertName) {
                onCompletionListener()
            }

            hadPlayIntroAnim = true
            SystemProfileUtils.saveQuestionIntro(mPagePacket.type)
        } else {
            onCompletionListener()
        }
    }

    /**
     * Plays no animation itself: it runs the callback at once and returns true only the first
     * time.
     */
    fun playIntroAnim(onCompletionListener: () -> Unit = {}): Boolean {
        if (!hadPlayIntroAnim) {
            hadPlayIntroAnim = true
            onCompletionListener()

            IntroPreferencesManager.setDisplayed(mPagePacket.type)
            return true
        }
        return false
    }

    /**
     * 只在入场时候播放一次
     */
    protected fun playIntroAnim(typeId: String, onCompletionListener: () -> Unit = {}): Boolean {
        // Checks the persisted store for the given typeId, not the in-memory flag, so it works
        // across pages of that type.
        var displayed = false
        if (!IntroPreferencesManager.isDisplayed(typeId)) {
            displayed = true
            onCompletionListener()

            IntroPreferencesManager.setDisplayed(typeId)
        }
        return displayed
    }

    open fun showIdleView() {
    }

    open fun dismissIdleView() {
    }

    fun startCalculateIdle() {
        // Restarting disposes any pending timer so that only one runs at a time.
        if (mIdleDisposable != null && mIdleDisposable?.isDisposed == false) {
            mIdleDisposable?.dispose()
        }

        // After Constant.QUESTION_IDLE ms it shows the idle view on the main thread; errors are
        // ignored.
        mIdleDisposable = Observable.timer(Constant.QUESTION_IDLE, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showIdleView()
                }, {
                })
    }

    fun cancelIdle() {
        if (mIdleDisposable != null && mIdleDisposable?.isDisposed == false) {
            mIdleDisposable?.dispose()
        }
        // Runs even when no timer was pending, so the idle view is always hidden.
        dismissIdleView()
    }

    /**
     * While suspended, process is dropped rather than queued, and only the latest nextState is
     * kept in mNextTaskStep.
     */
    fun dispatchNextState(nextState: Int, process: () -> Unit = {}) {
        if (mProcessSuspend) {
            Log.d("WQF", "dispatchNextState nextState=$nextState")
            mNextTaskStep = nextState
        } else {
            process()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the timer stops showIdleView from running after the view is gone; the shared
        // player is paused.
        mIdleDisposable?.dispose()
        SimplePlayer.getInstance(context).pause()
    }

    override fun onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the bridge so that later calls through it do nothing.
        iBridge = null
    }
}
