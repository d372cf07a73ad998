/*
 * Shows a loading screen while a lesson's question resources are made ready, then posts
 * ResourceDownloadedEvent with the question entity. initLogic starts the frame animation and
 * checks the cached last-learned question. If both its lesson and student-course IDs match, it
 * reports 100% at once. If a different question is cached, its answers are uploaded first and the
 * cache is cleared. With no cache it downloads directly. download fetches and caches the entity,
 * and the bunch listener drives the progress bar and text, records file paths and posts the event
 * at 100%; the cloud and frame animations run alongside and are stopped in onDestroyView.
 */
package com.telrilio.parent.module.question

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.ResourceDownloadedEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.media.RetryWithDelay
import com.telrilio.parent.module.question.bean.QuestionEntity
import com.telrilio.parent.module.question.bean.AnswerResult
import com.telrilio.parent.module.question.bean.TaskSubmitResult
import com.telrilio.parent.module.question.model.QuestionCacheManager
import com.telrilio.parent.module.question.model.QuestionModel
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.widget.BoldTextView
import com.telrilio.parent.widget.InvalidSeekBar
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.melmemex.app.BaseFragment
import com.trello.rxlifecycle2.android.FragmentEvent

import org.greenrobot.eventbus.EventBus

class DownloadFrag : BaseFragment() {

    /**
     * Filled from the arguments in onCreate; Bundle.getInt yields 0 when a key is absent. Both IDs
     * must match the cached question for it to be reused.
     */
    var mCourseLessonId = 0
    var mInstStudentCourseId = 0

    companion object {
        /**
         * The keys written here must stay byte-for-byte identical to those read in onCreate,
         * including the trailing space in the second key, or the value reads back as 0.
         */
        fun newInstance(courseLessonId: Int, instStudentCourseId: Int): DownloadFrag {
            val frag = DownloadFrag()
            val bundle = Bundle()
            bundle.putInt("courselesson_id", courseLessonId)
            bundle.putInt("instClassId ", instStudentCourseId)
            frag.arguments = bundle
            return frag
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            mCourseLessonId = getInt("courselesson_id")
            mInstStudentCourseId=getInt("instClassId ")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download_question
    }

    /**
     * Assigned in initLogic from the loading image's background, which must be an
     * AnimationDrawable or the cast throws; onDestroyView stops it, so initLogic must have run
     * before the view is destroyed.
     */
    lateinit var mAnimationDrawable: AnimationDrawable

    /**
     * Each holds the current leg of one cloud animation: the end listener replaces the first leg
     * with a looping animator, and releaseCloudAnim cancels whichever one is current.
     */
    var mCloudBigAnimator: ObjectAnimator? = null
    var mCloudSmallAnimator: ObjectAnimator? = null

    override fun initLogic() {
        val loadingIv = this.requireView().findViewById<ImageView>(R.id.iv_loading)
        mAnimationDrawable = loadingIv.background as AnimationDrawable
        mAnimationDrawable.start()

        /**
         * 首先判断缓存资源的课程ID是不是当前这节课，如果是不用下载直接去答题
         * 如果不是则重新下载
         */
        val lastLearnQuestion = QuestionCacheManager.getLastLearnQuestion()
        // Reuse needs both IDs to match; a cached entry for the same lesson under another
        // student-course ID goes to the upload-then-download branch instead.
        if (lastLearnQuestion != null
            && lastLearnQuestion.courseLessonId == mCourseLessonId
            && lastLearnQuestion.instStudentCourseId == mInstStudentCourseId
        ) {
            this@DownloadFrag.requireView()
                .findViewById<InvalidSeekBar>(R.id.pb_download).setProgress(100)
            this@DownloadFrag.requireView()
                .findViewById<BoldTextView>(R.id.tv_percent).setText(
                    this@DownloadFrag.getString(
                        R.string.download_percent,
                        100
                    )
                )
            //发送下载完成事件
            EventBus.getDefault().post(ResourceDownloadedEvent(questionEntity = lastLearnQuestion))
        } else if (lastLearnQuestion != null) {
            // 下载前先上传上一次缓存的答案数据，然后清除缓存
            val results = ArrayList<AnswerResult>()

            // Flattens every topic's answers into one list so they go up in a single upload.
            lastLearnQuestion.courseLessonTopicList.forEach {
                results.addAll(it.resultList)
            }
            // Retries once after 2000 ms. Success and failure both clear the cache and then
            // download, so the download starts either way.
            QuestionModel.uploadAnswers(
                lastLearnQuestion.instStudentCourseId,
                lastLearnQuestion.courseLessonId,
                results,
                false
            ).retryWhen(RetryWithDelay(maxRetries = 1, retryDelayMillis = 2000))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber< TaskSubmitResult>() {
                    override fun onSuccess(t: TaskSubmitResult?) {
                        LogUtil.d("下载新课程资源前提交缓存数据成功=$t")
                        QuestionCacheManager.clear()
                        download(mCourseLessonId)
                    }

                    override fun onFail(throwable: Throwable?) {
                        LogUtil.d("下载新课程资源前提交缓存数据失败=${throwable?.message}")
                        QuestionCacheManager.clear()
                        download(mCourseLessonId)
                    }

                })

        } else {
            download(mCourseLessonId)
        }

        // Posted to the view's queue so layout has run first; startBackgroundAnim reads left and
        // width, which are 0 before layout.
        this@DownloadFrag.requireView().findViewById<ImageView>(R.id.iv_cloud_big)?.post {
            startBackgroundAnim()
        }
    }

    /**
     * Resets the label to 0% and loads the entity for mCourseLessonId, which it caches before
     * starting the resource download. The courseLessonId parameter is only written onto the entity
     * at 100%; every caller here passes mCourseLessonId.
     */
    fun download(courseLessonId: Int) {
        this@DownloadFrag.requireView()
            .findViewById<BoldTextView>(R.id.tv_percent)?.setText(
                this@DownloadFrag.getString(
                    R.string.download_percent,
                    0
                )
            )

        // Bound to DESTROY_VIEW so the request is disposed with the view; a null entity does
        // nothing and starts no download.
        QuestionModel.getQuestionByCourseLessonId(mCourseLessonId)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))//界面销毁——》流关闭
            .subscribe(object : BaseSubscriber<QuestionEntity>() {
                override fun onSuccess(t: QuestionEntity?) {
                    t?.let {

                        QuestionCacheManager.cacheQuestionEntity(t)

                        val listener = object : MyDownloadListener() {

                            // Called with an overall percent; view? skips UI updates once the view
                            // is gone. Each call also stamps the student-course ID on the entity
                            // and copies the task's file path onto the material whose ID equals
                            // the task's tag 34.
                            override fun onBunchUpdate(percent: Int, task: DownloadTask) {
                                Log.d("WQF", "onBunchUpdate percent=$percent")
                                this@DownloadFrag.view
                                    ?.findViewById<InvalidSeekBar>(R.id.pb_download)?.setProgress(
                                        percent
                                    )

                                this@DownloadFrag.view
                                    ?.findViewById<BoldTextView>(R.id.tv_percent)?.setText(
                                        this@DownloadFrag.getString(
                                            R.string.download_percent,
                                            percent
                                        )
                                    )

                                t.instStudentCourseId = mInstStudentCourseId
                                t.courseMaterialList.find {
                                    it.courseMaterialId ==
                                            task.getTag(34) as? Int
                                }?.let {
                                    it.filePath = task.file?.absolutePath
                                }

                                // Only at 100% is the lesson ID set and the event posted, carrying
                                // the file paths gathered by earlier updates.
                                if (percent == 100) {
                                    t.courseLessonId = courseLessonId
                                    EventBus.getDefault()
                                        .post(ResourceDownloadedEvent(questionEntity = t))
                                }
                            }

                            // These callbacks only log; everything shown on screen comes from
                            // onBunchUpdate.
                            override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
                                Log.d(TAG, "taskStart")
                            }

                            override fun taskEnd(
                                task: DownloadTask,
                                cause: EndCause,
                                realCause: Exception?,
                                model: Listener1Assist.Listener1Model
                            ) {
                                Log.d(TAG, "taskEnd")
                            }

                            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                                Log.d(TAG, "progress")
                            }

                            override fun connected(
                                task: DownloadTask,
                                blockCount: Int,
                                currentOffset: Long,
                                totalLength: Long
                            ) {
                                Log.d(TAG, "connected")
                            }

                            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                                Log.d(TAG, "retry")
                            }

                        }
                        QuestionCacheManager.getFileWithBunch(
                            listener,
                        )

                    }
                }

                override fun onFail(throwable: Throwable?) {
                    super.onFail(throwable)
                }

            })
    }


    /**
     * Stops the frame animation and cancels both cloud animators before the view is torn down.
     */
    override fun onDestroyView() {
        mAnimationDrawable.stop()
        releaseCloudAnim()
        super.onDestroyView()
    }

    /**
     * Each cloud first slides from its current offset until its right edge reaches the screen's
     * left edge, then loops in from just past the right edge. Example: left 200, width 300, screen
     * 1080 gives a first leg ending at translationX -500, then a loop from 880 to -500.
     */
    private fun startBackgroundAnim() {
        this@DownloadFrag.view?.findViewById<ImageView>(R.id.iv_cloud_big)?.let { bigCloud ->
            val x = bigCloud.translationX

            val distance = 0 - (bigCloud.left + bigCloud.width)// 左边距加视图宽度的负值
            mCloudBigAnimator = ObjectAnimator.ofFloat(
                bigCloud, "translationX", x, distance.toFloat()
            )
            mCloudBigAnimator?.duration =5000

            // When the 5 s first leg ends, its listeners are removed and it is replaced by an
            // infinite RESTART animator of 15 s per pass; the new animator has no listener, so the
            // swap happens once.
            mCloudBigAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    mCloudBigAnimator?.removeAllListeners()
                    mCloudBigAnimator = ObjectAnimator.ofFloat(
                        bigCloud, "translationX",
                        (ScreenUtils.getScreenWidth() - bigCloud.left).toFloat(),// 屏幕宽度 当前左边距
                        (0 - (bigCloud.left + bigCloud.width)).toFloat()
                    )
                    mCloudBigAnimator?.duration = 15000
                    mCloudBigAnimator?.setRepeatCount(ValueAnimator.INFINITE)
                    mCloudBigAnimator?.setRepeatMode(ValueAnimator.RESTART)
                    mCloudBigAnimator?.start()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(p0: Animator) {

                }

            })

            // The small cloud uses the same two-leg scheme with a 12 s first leg.
            val smallCloud = this@DownloadFrag.requireView().findViewById<ImageView>(R.id.iv_cloud_small)
            mCloudSmallAnimator = ObjectAnimator.ofFloat(
                smallCloud,
                "translationX", smallCloud.translationX,
                (0 - (smallCloud.left + smallCloud.width)).toFloat()
            )
            mCloudSmallAnimator?.duration = 12000
            mCloudSmallAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    mCloudSmallAnimator?.removeAllListeners()
                    mCloudSmallAnimator = ObjectAnimator.ofFloat(
                        smallCloud,
                        "translationX",
                        (ScreenUtils.getScreenWidth() - smallCloud.left).toFloat(),// 屏幕宽度 当前左边距
                        (0 - (smallCloud.left + smallCloud.width)).toFloat()
                    )
                    mCloudSmallAnimator?.duration = 15000
                    mCloudSmallAnimator?.setRepeatCount(ValueAnimator.INFINITE)
                    mCloudSmallAnimator?.setRepeatMode(ValueAnimator.RESTART)
                    mCloudSmallAnimator?.start()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(p0: Animator) {

                }

            })

            // The set starts only the first legs; the looping animators that replace them are
            // started directly from the end listeners.
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(mCloudBigAnimator, mCloudSmallAnimator)
            animatorSet.start()
        }
    }

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise start the looping animator again.
     */
    public fun releaseCloudAnim() {
        mCloudBigAnimator?.removeAllListeners()
        mCloudBigAnimator?.cancel()
        mCloudSmallAnimator?.removeAllListeners()
        mCloudSmallAnimator?.cancel()
    }
}
