/*
 * Lists the course check-ins of one selected class and lets the user open each lesson's course
 * report. onCreate wires the adapter, the list and pull-to-refresh, then getAllClass fetches the
 * classes, picks one and calls getData, which loads that class's check-ins and rebuilds the list
 * header. mInstClasses and mSelectInstClass are the state all methods share. The switch-class menu
 * appears only when more than one class exists, and a choice made in ChooseClassDialog replaces
 * mSelectInstClass and reloads the list. The selected class id goes into the saved instance state
 * so that a recreated screen selects the same class again.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.parent.R
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.study.bean.CourseCheckIn
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.utils.OnPromptListener
import com.telrilio.parent.utils.PromptWithVoiceUtil
import com.melmemex.EmptyIcon
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.layout_recyclerview_basic.*

class CourseReportActivity : BaseActivity(), ChooseClassDialog.OnChooseClassListener {

    // Holds the classes from the last getAllClass result, or null if the server returned none. It
    // is passed whole to ChooseClassDialog.
    var mInstClasses: ArrayList<InstClass>? = null
    // The class whose check-ins are shown. It stays null until getAllClass picks a class, and
    // while it is null getData shows the empty state without making a request.
    var mSelectInstClass: InstClass? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CourseReportActivity::class.java))
        }
    }

    // Assigned in onCreate before any listener or request can use it.
    private lateinit var courseCheckInAdapter: CourseCheckInAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic)
        setCenterTitle("课程报告")

        courseCheckInAdapter = CourseCheckInAdapter()
        courseCheckInAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, view: View, position: Int): Boolean {
                // Only the start button is handled. Clicks on other child views return false.
                if (view.id == R.id.btn_start) {
                    // The cast is nullable, so a position with no item skips the whole branch and
                    // the click is reported as not handled.
                    val courseCheckIn = courseCheckInAdapter.getItem(position) as CourseCheckIn?
                    if (courseCheckIn != null) {
                        // Nothing can open until a class is selected, because the report and the
                        // lesson both need the student-course id.
                        val studentCourseId = mSelectInstClass?.instStudentCourseId
                        if (studentCourseId != null) {
                            // Only the STUDY and REVIEW statuses can open a report. Every other
                            // parsed status falls through to the not-yet prompt.
                            when (CourseCheckInStatus.parse(courseCheckIn.status)) {
                                CourseCheckInStatus.STUDY, CourseCheckInStatus.REVIEW -> {
                                    // Reaching a studied lesson is not enough. A report exists
                                    // only once hasReport is set, otherwise the user is prompted
                                    // to do the check-in first.
                                    if (courseCheckIn.hasReport) {
                                        WebViewActivity.startCourseReport(this@CourseReportActivity, studentCourseId, courseCheckIn.courseLessonId)
                                    } else {
                                        PromptWithVoiceUtil.Builder(this@CourseReportActivity)
                                                .prompt("完成闯关打卡任务才有课程报告哦")
                                                .voiceAssertName("sound/reporter_after_task.m4a")
                                                .positiveText("去打卡")
                                                .voicePlayListener(object : OnPromptListener {
                                                    // The positive button opens the lesson for the
                                                    // currently selected class, which is read when the
                                                    // button is clicked.
                                                    override fun onCliclAction() {
                                                        mSelectInstClass?.let {
                                                            NormalLessonActivity.start(this@CourseReportActivity, it.instStudentCourseId, courseCheckIn.courseLessonId)
                                                        }
                                                    }
                                                })
                                                .build()
                                                .show()
                                    }
                                }
                                else -> {
                                    PromptWithVoiceUtil.Builder(this@CourseReportActivity)
                                            .prompt("别着急，还没学到这一课呢")
                                            .voiceAssertName("sound/don't_worry_not_yet.m4a")
                                            .build()
                                            .show()

                                }
                            }
                            // The click counts as handled only when both an item and a selected
                            // class were present.
                            return true
                        }
                    }
                }
                return false
            }
        })


        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(SimpleDivider(DisplayUtil.dip2px(this, 14f), true, true))
        recyclerView.adapter = courseCheckInAdapter
        // Loading more ignores the page number and calls getData, which always requests the
        // selected class's list.
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                getData()

            }
        })
        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                recyclerView.getFirstPage(false)
            }
        })

        // Runs last, after the adapter and listeners exist, because its result ends in getData,
        // which fills recyclerView and stops swipeLayout.
        getAllClass(savedInstanceState)


    }

    internal fun showMenu() {
        // Called at most once per fetch of the classes, and only when there is more than one
        // class.
        toolbar.inflateMenu(R.menu.menu_switch_class)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.switch_class -> {
                        showDialog()
                        return true
                    }
                }

                return false
            }
        })
    }


    // The saved-state bundle from onCreate is passed through so that the asynchronous result can
    // restore the previous selection.
    private fun getAllClass(savedInstanceState: Bundle?) {
        Repository.studyApi
                .getAllClasses()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ArrayList<InstClass>>(getProgressDialog(true)) {
                    override fun onSuccess(t: ArrayList<InstClass>?) {
                        mInstClasses = t
                        // With a null or empty list nothing is selected. mSelectInstClass stays as
                        // it was, so on a first load getData shows the empty state.
                        if (mInstClasses == null || mInstClasses!!.isEmpty()) {

                        } else {

                            mInstClasses?.let {
                                if (it.size > 1) {
                                    showMenu()
                                }
                                // A bundle without the key gives -1. With no bundle the id is null
                                // and the loop below never matches.
                                val studentCourseId: Int? = if (savedInstanceState != null)
                                    savedInstanceState.getInt("student_course_id", -1) else
                                    null
                                // Restore the class saved in the instance state, if it is still in the list
                                mSelectInstClass = null
                                for (iClass in it) {
                                    if (studentCourseId != null && iClass.instStudentCourseId == studentCourseId) {
                                        mSelectInstClass = iClass
                                        break
                                    }
                                }
                                // Fallback order is the class restored from saved state, then the
                                // last class stored by SystemProfileUtils, then the first class in
                                // the fetched list. The stored class is used only when it is
                                // still in the fetched list.
                                if (mSelectInstClass == null) {
                                    val lastInstClass = SystemProfileUtils.getLastClassTask()
                                    // Matches by student-course id only, so a stored class that is
                                    // missing from the fetched list gives null.
                                    val matchedClass = it.firstOrNull { c -> c.instStudentCourseId == lastInstClass?.instStudentCourseId }
                                    if (matchedClass != null) {
                                        mSelectInstClass = matchedClass
                                        // The matched class object from the fresh list is written
                                        // back. Selections made from saved state or by falling
                                        // back to the first class are not stored here.
                                        SystemProfileUtils.saveLastClassTask(matchedClass)
                                    } else {
                                        // Safe to index, because this branch runs only for a
                                        // non-empty list.
                                        mSelectInstClass = it[0]
                                    }
                                }

                            }
                        }
                        // Runs even when no class was found, so the list always leaves its loading
                        // state.
                        getData()

                    }
                })

    }


    // Is public so that both the load-more listener and getAllClass can call it.
    fun getData() {
        val instClass = mSelectInstClass
        if (instClass != null) {
            Repository.studyApi
                    .getCourseReportByClass(mSelectInstClass?.instStudentCourseId ?: 0)
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<ArrayList<CourseCheckIn>>() {
                        override fun onSuccess(t: ArrayList<CourseCheckIn>?) {

                            // The header is rebuilt from every successful response. An empty or
                            // null list removes it through initHeadView.
                            mSelectInstClass?.let { initHeadView(t, it) }

                            recyclerView.handleSuccess(t, EmptyIcon(R.drawable.ic_no_data_task_list, "暂无课程报告"))
                        }

                        override fun onFail(e: Throwable) {
                            super.onFail(e)
                            // On failure the header is left as it was and only the list switches
                            // to its error state.
                            recyclerView.handleError()
                        }

                        override fun onLoadFinish() {
                            super.onLoadFinish()
                            // Runs after both success and failure, so a pull-to-refresh spinner
                            // always stops.
                            swipeLayout.setRefreshing(false)
                        }
                    })

        } else {
            // Without a selected class the spinner is stopped here directly, because no request
            // will reach onLoadFinish.
            swipeLayout.setRefreshing(false)
            recyclerView.handleSuccess(null, EmptyIcon(R.drawable.ic_no_data_task_list, "暂无课程报告"))
        }

    }


    // Takes the list only to check that it is non-empty. Its element type does not matter here.
    private fun initHeadView(list: ArrayList<*>?, instClass: InstClass) {
        if (list != null && !list.isEmpty()) {
            // Inflated with recyclerView as parent but not attached, so the layout params are
            // created and the adapter decides where the header goes.
            val headView = LayoutInflater.from(this).inflate(R.layout.layout_class_and_course, recyclerView, false)
            val className = instClass.instClassName
            val tvClassName = headView.findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_title_class_name)
            val tvCourseName = headView.findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_course_name)
            tvClassName.text = className
            tvCourseName.text = instClass.courseName

            val lp = tvCourseName.layoutParams
            if (className == null || className.isEmpty()) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                // Limit the course name to half the screen width when the class name is too long
                val info = DisplayUtil.getDisplayInfo(this)
                // For example, a 1080 px wide screen and a 36 px margin give 540 - 36 = 504 px. A
                // class name that measures 600 px then sets the course-name width to 504 px, while
                // a name of 400 px keeps WRAP_CONTENT.
                val parentWidth = info.width / 2 - resources.getDimension(R.dimen.margin_horizontal_12)
                val Length = tvClassName.paint.measureText(className)
                if (Length > parentWidth) {
                    lp.width = parentWidth.toInt()
                } else {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            // The params are set back on the view so that the width change is applied to the
            // layout.
            tvCourseName.layoutParams = lp

            courseCheckInAdapter.setHeadView(headView)


        } else {
            courseCheckInAdapter.setHeadView(null)
        }
    }


    private fun showDialog() {
        // Receives the current selection and the full list, so the dialog can mark which class is
        // chosen now.
        val fragment = ChooseClassDialog.newInstance(mSelectInstClass, mInstClasses)
        fragment.onChooseClassListener = this
        fragment.show(supportFragmentManager, ChooseClassDialog.TAG)
    }

    override fun onChooseClass(instClass: InstClass) {
        mSelectInstClass = instClass
        // The new class is selected before the reload, so getData fetches check-ins for the chosen
        // class.
        recyclerView.getFirstPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores -1 when no class is selected, and getAllClass treats -1 as no match when
        // restoring.
        outState.putInt("student_course_id", mSelectInstClass?.instStudentCourseId ?: -1)
    }


}
