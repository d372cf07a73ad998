/*
 * Shows the stage-test list for the current class and opens check-in for a chosen test. getData
 * loads the tests for currentClass's instStudentCourseId, builds the header from them and fills
 * the recycler, and runs again whenever a CheckInEvent arrives. A tap on a row or on its start
 * button goes through getCheckInClass, which either opens check-in at once or, for the current
 * task, first asks the server for classes through startCurrentCheckIn. Both requests are bound to
 * DESTROY_VIEW, and while currentClass is null neither the list nor check-in is loaded.
 */
package com.telrilio.parent.module.study

import android.view.View
import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.event.CheckInEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.checkin.CheckInActivity
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.melmemex.EmptyIcon
import com.melmemex.app.BaseFragment
import com.melmemex.OnItemChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import com.melmemex.widget.LoadMoreRecycler
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe

/**
 * 阶段测试
 */
class MonthTestFragment : BaseTaskFragment() {

    /**
     * Assigned in initListAdapter, which also installs the listeners that read it, so it is set
     * before any click can reach them.
     */
    private lateinit var monthTestAdapter:MonthTestAdapter

    override fun initListAdapter(): BaseRecyclerAdapter<*, BaseViewHolder<*>> {
        monthTestAdapter = MonthTestAdapter()
        // Only a click on the btn_start child starts check-in and is reported as handled by
        // returning true; any other child returns false.
        monthTestAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(groupView: ViewGroup, childView: View, position: Int): Boolean {
                if (childView.id == R.id.btn_start) {
                    // getItem may give null for the position, and the nullable cast with let then
                    // turns the click into a no-op.
                    val monthTestitem = monthTestAdapter.getItem(position) as MonthTest?
                    monthTestitem?.let {
                        getCheckInClass(it)
                    }
                    return true
                }
                return false
            }
        })
        // A tap anywhere on the row starts the same check-in flow as the start button.
        monthTestAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(groupView: ViewGroup, childView: View?, position: Int) {
                val monthTestitem = monthTestAdapter.getItem(position) as MonthTest?
                monthTestitem?.let {
                    getCheckInClass(it)
                }
            }

        })
        // Unchecked cast to the star-projected adapter type that the base class asks for.
        return monthTestAdapter as BaseRecyclerAdapter<*, BaseViewHolder<*>>
    }

    /**
     * 开始月试卷打卡
     * monthTest 月试卷
     */
    private fun getCheckInClass(monthTest: MonthTest) {
        // A second tap in quick succession is dropped, so check-in is not opened twice.
        if (ButtonUtils.isFastDoubleClick()) {
            return
        }
        // With no current class there is no course id to check in with, so the tap does nothing.
        val currentClass = currentClass ?: return
        // Only the current task asks the server for the classes it can be checked in with. Any
        // other test opens check-in with just the current class.
        if (monthTest.isCurrentTask) {
            //如果是当前任务需要先获取签到所需班级信息
            startCurrentCheckIn(this, monthTest, currentClass.instStudentCourseId)
        } else {
            // No request is made on this path, so there is no waiting dialog and no toast for an
            // empty class list.
            CheckInActivity.start(context, monthTest, currentClass.instStudentCourseId, arrayListOf(currentClass))
        }
    }

    override fun getData() {
        // The base getData runs first; the request below is made only when currentClass is set,
        // and otherwise closeRefresh is not called from here.
        super.getData()
        val currentClass = currentClass
        currentClass?.let {
            // bindUntilEvent stops results once the fragment's view is destroyed, so requireView
            // in the callbacks is not reached without a view.
            Repository
                .studyApi
                .getMonthTestListByClass(it.instStudentCourseId)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ArrayList<MonthTest>>() {
                    override fun onSuccess(data: ArrayList<MonthTest>) {
                        // The header is built from the same list before the recycler shows it; an
                        // empty list shows the no-task icon and text.
                        initHeadView(data,currentClass)
                        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(
                            data,
                            EmptyIcon(R.drawable.ic_no_data_task_list, "暂无阶段测试任务"))
                    }

                    override fun onFail(e: Throwable) {
                        super.onFail(e)
                        // On failure the recycler shows its error state in place of the list.
                        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Keeps this request's Disposable in the inherited loadDataDisposable
                        // field.
                        loadDataDisposable = d
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        // Calls the inherited closeRefresh once BaseSubscriber reports the load
                        // finished.
                        closeRefresh()
                    }
                })
        }

    }

    /**
     * Any CheckInEvent reloads the whole list from the server, so the rows follow the latest
     * check-in state.
     */
    @Subscribe
    fun onReceivedEvent(checkInEvent: CheckInEvent) {
        getData()
    }

    /**
     * Lives in the companion object so it works with any BaseFragment, not only this instance.
     */
    companion object {
        /**
         * Asks the server, behind a "please wait" dialog, for the classes that the current month
         * test can be checked in with, then opens its check-in on the class of
         * instStudentCourseId (the first class when none matches). The request is dropped once the
         * fragment's view is destroyed.
         */
        fun startCurrentCheckIn(fragment: BaseFragment, monthTest: MonthTest, instStudentCourseId: Int?) {
            Repository.checkInApi
                .getCheckInClass()
                .compose(RxSchedulerHelper.io_main())
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(
                    object : BaseSubscriber<ArrayList<InstClass>>(fragment.getProgressDialog("请稍候")) {
                        override fun onSuccess(data: ArrayList<InstClass>?) {
                            // A null or empty class list shows a toast and opens no check-in.
                            if (data.isNullOrEmpty()) {
                                ToastUtil.toast(fragment.context, "暂无可以打卡任务")
                                return
                            }
                            // The server's class list is passed whole, together with the course id
                            // the caller chose.
                            CheckInActivity.start(fragment.context, monthTest, instStudentCourseId, data)
                        }
                    })
        }
    }
}
