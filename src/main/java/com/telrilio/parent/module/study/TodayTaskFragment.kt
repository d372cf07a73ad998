/*
 * Shows today's lesson tasks for the current class as groups, each with a listening child and a
 * watching child. getData loads the class's tasks, wraps each one with its two steps, and hands
 * the list to the recycler. A child click opens MediaActivity or shows a prompt, depending on the
 * task status and step type. mLastClickLessonId is written by the click handler and read after
 * each load, so a reload scrolls back to the lesson last touched. A TaskSummaryUpdateEvent with
 * afterReceivedCoin set triggers a reload.
 */
package com.telrilio.parent.module.study

import android.view.View
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.event.TaskSummaryUpdateEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.media.MediaActivity
import com.telrilio.parent.module.study.bean.LessTaskEntity
import com.telrilio.parent.module.study.bean.LessonTask
import com.telrilio.parent.module.study.bean.LessonTaskStep
import com.telrilio.parent.utils.PromptWithVoiceUtil
import com.melmemex.EmptyIcon
import com.melmemex.OnChildClickListener
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe

class TodayTaskFragment : BaseTaskFragment() {
    /**
     * Assigned in initListAdapter; the click listener and getItem calls depend on that having run
     * first.
     */
    private lateinit var lessonAdapter: LessonAdapter
    /**
     * -1 means no lesson has been clicked; a lesson with a null courseLessonId also stores -1.
     */
    var mLastClickLessonId: Int = -1
    override fun initListAdapter(): BaseRecyclerAdapter<*, BaseViewHolder<*>> {
        lessonAdapter = LessonAdapter()
        lessonAdapter.setOnChildClickListener(object : OnChildClickListener {
            override fun onChildClick(parent: ViewGroup?, v: View?, groupPosition: Int, childPosition: Int): Boolean {
                // Returning false leaves the click unconsumed when the group position has no item.
                val task = lessonAdapter.getItem(groupPosition) ?: return false
                // Set before the step lookup, so a click on a missing child still changes the
                // scroll target for the next reload.
                mLastClickLessonId = task.lessonTask.courseLessonId ?: -1
                // Child index follows the order built in getData: 0 is the listening step and 1 is
                // the watching step.
                val step = task.taskStepList.getOrNull(childPosition) ?: return false
                // Both steps copy the lesson task's status, so every child of a group takes the
                // same branch. Any other status does nothing.
                when (step.status) {
                    "review" -> MediaActivity.start(
                        context,
                        instStudentCourseId = currentClass?.instStudentCourseId ?: 0,
                        studyStatus = "review",
                        taskType = step.type,
                        uniqueId = task.lessonTask.getMediaUniqueId(),
                        courseLessonId = task.lessonTask.courseLessonId,
                        lessonTypeStr =task.lessonTask.lessonType?: LessonType.FORMAL.value
                    )
                    "study" -> {
                        // Any type other than these two does nothing.
                        when (step.type) {
                            "听" -> {
                                MediaActivity.start(
                                    context,
                                    instStudentCourseId = currentClass?.instStudentCourseId ?: 0,
                                    studyStatus = "study",
                                    taskType = step.type,
                                    uniqueId = task.lessonTask.getMediaUniqueId(),
                                    courseLessonId = task.lessonTask.courseLessonId
                                )
                            }

                            "看" -> {
                                // Watching stays locked until the listening goal is reached
                                if (task.lessonTask.status == "study" && task.lessonTask.listenCompletedFlag == false) {
                                    // A null or non-positive goal consumes the click silently,
                                    // with no prompt and no navigation.
                                    task.lessonTask.goalListenDuration?.let {
                                        if (it > 0) {
                                            // The goal is divided by 60 with integer division, so
                                            // a goal of 150 shows 2 in the prompt.
                                            PromptWithVoiceUtil.Builder(context)
                                                .prompt("听满${it / 60}分钟课堂录音，才可以看原版动画哦~")
                                                .voiceAssertName("sound/today_task_not_finished_listen.m4a")
                                                .build().show()
                                        }
                                    }
                                } else {
                                    // Reached when the task is not in "study", or when
                                    // listenCompletedFlag is true or null, because null does not
                                    // equal false.
                                    MediaActivity.start(
                                        context,
                                        instStudentCourseId = currentClass?.instStudentCourseId ?: 0,
                                        studyStatus = "study",
                                        taskType = step.type,
                                        uniqueId = task.lessonTask.getMediaUniqueId(),
                                        courseLessonId = task.lessonTask.courseLessonId
                                    )
                                }
                            }
                        }
                    }
                    "not_started" -> {
                        // Not-started tasks only get a toast and never open media.
                        ToastUtil.toast(context, "任务还未开始，先去复习吧")
                    }
                }
                // Any step found at the position counts as handled, even if nothing was opened.
                return true
            }
        })
        // Unchecked cast so the typed adapter fits the base class's wildcard return type.
        return lessonAdapter as BaseRecyclerAdapter<*, BaseViewHolder<*>>
    }

    /**
     * super.getData() runs first. The early return below skips the network request when no class
     * is selected.
     */
    override fun getData() {
        super.getData()
        val instClass = currentClass
        if (instClass == null) {
            // Passing null lets the recycler show the empty icon and message.
            view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(
                null,
                EmptyIcon(R.drawable.ic_no_data_task_list, "暂无每日任务")
            )
            // No request runs in this branch, so onLoadFinish never calls closeRefresh; the
            // spinner is stopped here instead.
            view!!.findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
            return
        }
        // Emissions are delivered on the main thread, and the subscription is disposed at
        // DESTROY_VIEW. This keeps the view!! calls below from running against a destroyed view.
        Repository.studyApi.getLessonTaskByClass(instClass.instStudentCourseId)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ArrayList<LessonTask>>() {
                override fun onSuccess(t: ArrayList<LessonTask>?) {
                    val taskList = arrayListOf<LessTaskEntity>()
                    // A null response leaves taskList empty, and the recycler then shows the empty
                    // state.
                    t?.forEach {
                        val taskStepList = arrayListOf<LessonTaskStep>()
                        // Listening step; a blank listenTitle falls back to a fixed label.
                        taskStepList.add(
                            LessonTaskStep(
                                name = if (it.listenTitle.isNullOrEmpty()) {
                                    "课堂录音"
                                } else {
                                    it.listenTitle
                                },
                                type = "听",
                                status = it.status,
                                statusText = it.statusText
                            )
                        )
                        // Watching step; it also carries listenCompletedFlag, but the click
                        // handler checks the flag on lessonTask instead.
                        taskStepList.add(
                            LessonTaskStep(
                                name = if (it.watchTitle.isNullOrEmpty()) {
                                    "原版动画"
                                } else {
                                    it.watchTitle
                                },
                                type = "看",
                                status = it.status,
                                statusText = it.statusText,
                                listenCompletedFlag = it.listenCompletedFlag
                            )
                        )
                        taskList.add(LessTaskEntity(it, taskStepList))
                    }
                    // The header is built from the same list before the recycler receives it.
                    initHeadView(taskList, instClass)
                    view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(
                        taskList,
                        EmptyIcon(
                            R.drawable.ic_no_data_task_list,
                            "暂无每日任务"
                        )
                    )
                    // Matches each task's courseLessonId against mLastClickLessonId; the list
                    // scrolls only when the match is past index 0, so a miss (-1) or a first-item
                    // match leaves the scroll alone.
                    val clickPosition =
                        taskList.indexOfFirst { item -> item.lessonTask.courseLessonId == mLastClickLessonId }
                    if (clickPosition > 0 && clickPosition < taskList.size) {
                        view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).scrollToPosition(clickPosition)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Keeps a handle to this in-flight load in the fragment's loadDataDisposable
                    // field.
                    loadDataDisposable = d
                }

                override fun onFail(throwable: Throwable) {
                    super.onFail(throwable)
                    // On failure the recycler shows its error state.
                    view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Stops the refresh indicator once loading ends.
                    closeRefresh()
                }
            })
    }

    @Subscribe
    fun onReceiveEvent(taskSummaryUpdateEvent: TaskSummaryUpdateEvent) {
        // Other updates are ignored. A reload keeps mLastClickLessonId, so the list scrolls back
        // to the last clicked lesson.
        if (taskSummaryUpdateEvent.afterReceivedCoin) {
            getData()
        }
    }
}
