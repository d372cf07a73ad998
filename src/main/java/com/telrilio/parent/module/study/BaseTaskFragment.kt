/*
 * Base for a page inside BaseTabActivity that shows a refreshable, paged list for the activity's
 * current class. The subclass supplies the adapter and overrides getData. Scrolling to the end
 * calls getData, while swipe refresh and class changes restart from the first page. A header
 * naming the class and course is shown through initHeadView, and ChangeClassEvent from the
 * activity clears it and reloads.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.event.ChangeClassEvent
import com.telrilio.parent.module.study.bean.InstClass
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseFragment
import com.melmemex.http.RxjavaUtils
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_recyclerview_basic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseTaskFragment : BaseFragment() {
    private lateinit var listAdapter: BaseRecyclerAdapter<*, com.melmemex.widget.BaseViewHolder<*>>
    /**
     * Set only when the host is a BaseTabActivity; otherwise currentClass stays null.
     */
    private var taskListActivity: BaseTabActivity? = null
    /**
     * Handle of the running request, handed to RxjavaUtils.disposableRequest at the start of each
     * getData.
     */
    protected var loadDataDisposable: Disposable? = null

    abstract fun initListAdapter(): BaseRecyclerAdapter<*, com.melmemex.widget.BaseViewHolder<*>>
    val currentClass get() = taskListActivity?.currentClass

    override fun getLayoutId(): Int = R.layout.layout_recyclerview_basic
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseTabActivity) {
            taskListActivity = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = initListAdapter()
        recyclerView.run {
            adapter = listAdapter
            addItemDecoration(SimpleDivider(DisplayUtil.dip2px(this@BaseTaskFragment.context, 10f), true, true))
            setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore(page: Int) {
                    getData()
                }
            })
        }
        // Registered together with the view and unregistered in onDestroyView, so events arrive
        // only while the views they touch exist.
        EventBus.getDefault().register(this)
        swipeLayout.setOnRefreshListener { recyclerView.getFirstPage(false) }
        recyclerView.getFirstPage()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private var headView: View? = null
    /**
     * A null or empty list removes the header; otherwise one header view is inflated once and then
     * reused. When the class name is wider than half the screen minus a 12 margin, the course line
     * is capped at that width. For example, on a 1080px screen with a 36px margin the cap is
     * 504px, so a class name measuring 600px limits the course line to 504px.
     */
    fun initHeadView(list: ArrayList<*>?, instClass: InstClass) {
        if (list.isNullOrEmpty()) {
            headView = null
            listAdapter.setHeadView(headView)
        } else {
            if (headView == null) {
                headView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_class_and_course, recyclerView, false)
            }
            headView?.run {
                val tvTitle = findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_title_class_name)
                val tvSubTitle = findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_course_name)
                val className = instClass.instClassName
                tvTitle.text = className
                tvSubTitle.text = instClass.courseName
                val param = tvSubTitle.layoutParams
                if (className.isNullOrEmpty()) {
                    param.width = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    val maxWidth =
                        DisplayUtil.getDisplayInfo(this@BaseTaskFragment.context).width / 2 -
                                this@BaseTaskFragment.resources.getDimension(R.dimen.margin_horizontal_12)
                    if (tvTitle.paint.measureText(className) > maxWidth) {
                        param.width = maxWidth.toInt()
                    } else {
                        param.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                tvSubTitle.layoutParams = param
                listAdapter.setHeadView(headView)
            }
        }
    }

    open fun getData() {
        RxjavaUtils.disposableRequest(loadDataDisposable)
    }

    fun closeRefresh() {
        this.swipeLayout.isRefreshing = false
    }

    @Subscribe
    fun onReceivedChangeClass(changeClassEvent: ChangeClassEvent) {
        // The header is dropped first so the previous class's name does not show while the new
        // first page loads.
        listAdapter.setHeadView(null)
        recyclerView.getFirstPage()
    }
}
