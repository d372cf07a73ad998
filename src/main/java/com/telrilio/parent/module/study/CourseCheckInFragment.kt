/*
 * Shows the course check-in tasks for the current class and lets each row's start button open a
 * lesson. getData requests the check-ins for the class's instStudentCourseId on an IO thread and
 * delivers them on the main thread, bound to the fragment's view lifecycle. The result goes to
 * initHeadView and then to the recycler, which shows an empty-state icon when there is nothing to
 * list. Start-button taps are sorted by CourseCheckInStatus: study and review open
 * NormalLessonActivity, and not-started shows a toast. A delivered QuestionCompleteEvent reloads
 * the list.
 */
package com.telrilio.parent.module.study

import android.view.View
import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.event.QuestionCompleteEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.study.bean.CourseCheckIn
import com.melmemex.EmptyIcon
import com.melmemex.OnItemChildClickListener
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe

class CourseCheckInFragment :BaseTaskFragment() {
    /**
     * Assigned in initListAdapter, and the click listener reads it, so the adapter must exist
     * before any row can be tapped.
     */
    private lateinit var courseCheckInAdapter: CourseCheckInAdapter


    override fun initListAdapter(): BaseRecyclerAdapter<*, BaseViewHolder<*>> {
        courseCheckInAdapter = CourseCheckInAdapter()
        // Only btn_start taps are handled here, and the return value says whether the tap was
        // consumed.
        courseCheckInAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, view: View, childPosition: Int): Boolean {
                if (view.id == R.id.btn_start) {
                    // The cast allows null, and a null item falls through to return false.
                    val t = courseCheckInAdapter.getItem(childPosition) as CourseCheckIn?
                    if (t != null) {
                        val status = CourseCheckInStatus.parse(t.status)
                        when (status) {
                            // Both statuses open the lesson with the class's instStudentCourseId
                            // and the item's courseLessonId; with no current class the tap is
                            // still consumed but nothing opens.
                            CourseCheckInStatus.STUDY, CourseCheckInStatus.REVIEW ->{
                                if (currentClass!=null){
                                    NormalLessonActivity.start(context,currentClass!!.instStudentCourseId,t.courseLessonId)
                                }
                            }
                            CourseCheckInStatus.NOT_STARTED -> {
                                ToastUtil.toast(context,"任务还未开始，先去复习吧")
                            }
                            else -> {
                            }
                        }
                        // Any non-null item consumes the tap, even a status that does nothing.
                        return true
                    }
                }
                return false
            }
        })
        // The cast makes the concrete adapter fit the star-projected return type.
        return courseCheckInAdapter as BaseRecyclerAdapter<*, BaseViewHolder<*>>
    }

    @Subscribe
    fun onQuestionCompleteEvent(event:QuestionCompleteEvent){
        // With no class selected the event is ignored and no request is made.
        if (currentClass!=null){
            getData()
        }
    }


    override fun getData() {
        super.getData()
        // Copying the class into a local val allows the smart cast, and the same class is later
        // passed to initHeadView even if currentClass changes while the request runs.
        val instClass = currentClass
        if (instClass ==null){
            // With no class the list shows the empty-state icon and the refresh spinner is
            // stopped, with no network call.
            view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(null,EmptyIcon(R.drawable.ic_no_data_task_list,"暂无课程打卡任务"))
            view!!.findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
            return
        }
        Repository.studyApi
            .getCourseCheckInByClass(instClass.instStudentCourseId)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<ArrayList<CourseCheckIn>>() {
                override fun onSuccess(t: ArrayList<CourseCheckIn>?) {

                    // The header is built from the same list, which may be null, before the
                    // recycler is filled.
                    initHeadView(t,instClass)
                    view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(t,EmptyIcon(R.drawable.ic_no_data_task_list,"暂无课程打卡任务"))

                }

                override fun onFail(e: Throwable) {
                    super.onFail(e)
                    view!!.findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // The subscription handle is kept in the inherited loadDataDisposable field.
                    loadDataDisposable = d
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Stops the refresh indicator after the base finish handling.
                    closeRefresh()
                }
            })
    }

}
