/*
 * Shows a course calendar with a list of the course plans for the selected day. Each calendar
 * change loads that day's plans into the list. If the month is not yet in `lruCache`, it also
 * fetches which days of that month have courses. The results are cached under a "yyyy-MM" key, and
 * every cached month is merged and passed to `CoursePlanCalenderPainter` to be marked. Each kind
 * of request keeps its subscription in a field, and that field is passed to
 * `RxjavaUtils.disposableRequest` before the next request of the same kind starts.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.collection.LruCache
import androidx.recyclerview.widget.LinearLayoutManager

import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.CoursePlan
import com.telrilio.parent.module.study.bean.CourseDate
import com.jiongbull.jlog.JLog
import com.necer.enumeration.CalendarState
import com.melmemex.EmptyIcon
import com.melmemex.app.BaseActivity
import com.melmemex.http.RxjavaUtils
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.LoadMoreRecycler
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_class_schedule.*

import org.joda.time.LocalDate

class ClassScheduleActivity : BaseActivity() {
    /**
     * Set in `onSubscribe` and handed to `disposableRequest` on the next `getCoursePlan` call.
     */
    private var coursePlanDisposable: Disposable? = null
    internal var calendarStatusDisposable: Disposable? = null
    private lateinit var coursePlanAdapter: CoursePlanAdapter
    private lateinit var coursePlanCalenderPainter: CoursePlanCalenderPainter
    internal var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Holds at most 12 months of course dates keyed by "yyyy-MM". Once full, the least recently
     * used month is evicted and gets fetched again on its next visit.
     */
    internal val lruCache = LruCache<String, List<LocalDate>>(12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_class_schedule)
        setCenterTitle("课程表")
        findViewById<ImageView>(R.id.btn_previous_month).setOnClickListener {
            calenderView.toLastPager()
        }
        findViewById<ImageView>(R.id.btn_next_month).setOnClickListener {
            calenderView.toNextPager()
        }
        findViewById<LoadMoreRecycler>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        coursePlanAdapter = CoursePlanAdapter()
        coursePlanCalenderPainter = CoursePlanCalenderPainter(this, calenderView)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).adapter = coursePlanAdapter
        findViewById<LoadMoreRecycler>(R.id.recyclerView).addItemDecoration(
            SimpleDivider(DisplayUtil.dip2px(this, 10f), true, true)
        )
        calenderView.calendarPainter = coursePlanCalenderPainter

        // the extra is a timestamp in seconds
        val selectDateTime = intent.getLongExtra("data", 0L)
        val selectDate = Calendar.getInstance()
        // A missing extra or 0 keeps the current date; any positive value replaces it.
        if (selectDateTime > 0L) {
            // The extra is in seconds, so 1600000000 becomes 1600000000000 ms.
            selectDate.timeInMillis = selectDateTime * 1000
        }
        calenderView.setDateInterval(
            "2020-01-01",
            "2099-12-31",
            DataFormatUtil.format(selectDate.timeInMillis, "yyyy-MM-dd")
        )
        // Fires on every date or page change. The day's plan is always requested, but the month's
        // status is requested only on a cache miss.
        calenderView.setOnCalendarChangedListener { baseCalendar, i, i2, localDate ->
            localDate?.let {
                val keyDate = localDate.toString("yyyy-MM")
                tv_current_day.text = keyDate
                getCoursePlan(it)
                JLog.e("calenderView", "OnCalendarChangedListener")
                // A cached month, even one cached as an empty list, skips the request and only
                // repaints from the cache.
                when (lruCache.get(keyDate)) {
                    null -> getCalenderStatus(localDate)
                    else -> updateCalenderData()
                }
            }
        }
        calenderView.setOnCalendarStateChangedListener {
            updateArrowStatus(it)
        }
        // Syncs the arrow with the initial state; after that, the state listener keeps it in step.
        updateArrowStatus(calenderView.calendarState)
        findViewById<ImageView>(R.id.btn_collapse_calender).setOnClickListener {
            if (calenderView.calendarState == CalendarState.MONTH) {
                calenderView.toWeek()
            } else {
                calenderView.toMonth()
            }
        }
        // Opens collapsed to the week view.
        calenderView.toWeek()
    }

    private fun updateArrowStatus(calendarState: CalendarState) {
        // The arrow is at 0° in month view and turned 180° in week view.
        if (calendarState == CalendarState.MONTH) {
            btn_collapse_calender.rotation = 0f
        } else {
            btn_collapse_calender.rotation = 180f
        }
    }

    private fun getCoursePlan(localDate: LocalDate) {
        // `LocalDate.toDate()` gives local midnight, so the query covers that day in seconds. The
        // end is start + 86399, its last second; for example, a start of 1000 gives an end of
        // 87399.
        val durtionStart = localDate.toDate().time / 1000
        RxjavaUtils.disposableRequest(coursePlanDisposable)
        Repository.studyApi.getCoursePlan(durtionStart, durtionStart + 60 * 60 * 24 - 1)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ArrayList<CoursePlan>>(getProgressDialog(false)) {
                override fun onSuccess(t: ArrayList<CoursePlan>?) {
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(t,
                        EmptyIcon(R.drawable.ic_no_data_class_schedule,"暂无课程"))
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    coursePlanDisposable = d
                }

                override fun onFail(t: Throwable) {
                    super.onFail(t)
                    // On failure the list shows its error state; the calendar marks are untouched.
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                }
            })
    }

    private fun getCalenderStatus(localDate: LocalDate) {
        RxjavaUtils.disposableRequest(calendarStatusDisposable)
        val selectDate = Calendar.getInstance()
        selectDate.time = localDate.toDate()
        // Moves to the first day of the month, so `startSecond` is that day's midnight.
        selectDate.set(Calendar.DAY_OF_MONTH, 1)
        val maxOfMonth = selectDate.getActualMaximum(Calendar.DATE)
        val startSecond = selectDate.timeInMillis / 1000
        // The end is midnight on the first day of the next month. A date on the 17th therefore
        // queries the 1st of its month up to the 1st of the following month.
        selectDate.time = localDate.plusMonths(1).toDate()
        selectDate.set(Calendar.DAY_OF_MONTH, 1)
        val endSecond = selectDate.timeInMillis / 1000
        // Uses the same pattern as the listener's key, so later cache lookups hit this entry.
        val keyDate = localDate.toString("yyyy-MM")
        JLog.e("getCalenderStatus", "startSecond:$startSecond,endSecond:$endSecond")
        Repository.studyApi.getCalenderStatus(startSecond, endSecond)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<CourseDate>(getProgressDialog(false)) {
                override fun onSuccess(t: CourseDate?) {
                    // Each string is parsed as yyyy-MM-dd. A null response or list caches an empty
                    // list, which still counts as a cache hit later.
                    val value = t?.dateList?.map {
                        LocalDate.fromDateFields(simpleDateFormat.parse(it))
                    } ?: arrayListOf()
                    lruCache.put(keyDate, value)
                    updateCalenderData()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    calendarStatusDisposable = d
                }
            })
    }

    internal fun updateCalenderData() {
        val coursePlanList: MutableList<LocalDate> = arrayListOf()
        // `snapshot` copies the cache, so the marks cover every cached month and not just the
        // visible one.
        lruCache.snapshot().forEach {
            // Empty months add nothing.
            if (it.value?.isNotEmpty() == true) {
                coursePlanList.addAll(it.value!!)
            }
        }
        coursePlanCalenderPainter.setCoursePlanList(coursePlanList)
        calenderView.notifyCalendar()
    }

    companion object {
        /**
         * @param context
         * @param time    时间戳(秒)
         */
        fun start(context: Context, time: Long? = null) {
            val intent = Intent(context, ClassScheduleActivity::class.java)
            // `time` is in seconds and may be null, which makes the screen open on the current
            // date.
            intent.putExtra("data", time)
            context.startActivity(intent)
        }
    }
}
