/*
 * Lets the user pick one avatar frame from a paged grid, previews it on the avatar at the top, and
 * saves the choice to the server. Pages come from UserModel.getHeadwears, and the first page gets
 * an extra leading entry. The current selection is held in the usingFlag of the adapter's beans,
 * and a click leaves exactly one flag set. The save button reads that flag to decide whether to
 * put a frame on or take it off, then posts HeadwearChanged and closes the screen. A
 * ProductExchangeEvent for headwear reloads the list.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.event.HeadwearChanged
import com.telrilio.parent.event.ProductExchangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.user.bean.HeadwearBean
import com.telrilio.parent.module.user.model.UserModel
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.HeadwearAvatar
import com.melmemex.app.BaseActivity
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChangeHeadwearActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangeHeadwearActivity::class.java))
        }
    }

    /**
     * The usingFlag fields of its beans hold the current selection, which both the preview and the
     * save button read.
     */
    val mHeadwearAdapter = HeadwearAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onReceiveEvent only runs while this
        // activity is alive.
        EventBus.getDefault().register(this)
        setContentViewWithCenterToolbar(R.layout.activity_change_headwear)
        setCenterTitle("更换挂饰")
        findViewById<HeadwearAvatar>(R.id.iv_headwear_switch).setAvatarByChild(UserManager.getCurrentChild())
        findViewById<TextView>(R.id.tv_headwear_more).setOnClickListener {
            ShoppingMallActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_headwear_save).setOnClickListener {
            // If no entry is flagged, the tap does nothing; this is the case before any page has
            // loaded.
            val freshHeadwearBean = mHeadwearAdapter.data.firstOrNull { it.usingFlag }
            freshHeadwearBean?.let {
                // An entry whose name equals this literal takes the take-off path; any other
                // flagged entry is put on by its avatarFrameId.
                if (it.name == "无挂饰") {
                    //脱下
                    putoffHeadwear()
                } else {
                    putonHeadwear(it.avatarFrameId)
                }
            }
        }
        initRecyclerView()
        findViewById<LoadMoreRecycler>(R.id.rv_headwear).getFirstPage()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initRecyclerView() {
        findViewById<LoadMoreRecycler>(R.id.rv_headwear).init(GridLayoutManager(this, 3), mHeadwearAdapter).addItemDecoration(
                BaseItemDecoration(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(12f), 0)
        )
        mHeadwearAdapter.setOnItemClickListener { group, view, position ->
            mHeadwearAdapter.data.forEachIndexed { index, headwearBean -> headwearBean.usingFlag = index == position }
            mHeadwearAdapter.notifyDataSetChanged()
            // Only the preview changes here; nothing is sent to the server until save is pressed.
            findViewById<HeadwearAvatar>(R.id.iv_headwear_switch).setFrame(mHeadwearAdapter.data[position].imageUrl)
        }

        findViewById<LoadMoreRecycler>(R.id.rv_headwear).setLoadMoreListener {
            // The listener passes the page number through, and page 1 is what triggers the extra
            // leading entry in getMyHeadwears.
            getMyHeadwears(it)
        }
        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener {
            findViewById<LoadMoreRecycler>(R.id.rv_headwear).getFirstPage(false)

        }


    }

    @Subscribe
    fun onReceiveEvent(productExchangeEvent: ProductExchangeEvent) {
        // Only exchanges marked as headwear reload the grid, so a frame obtained in the mall
        // appears without reopening this screen.
        if (productExchangeEvent.isHeadwear) {
            findViewById<LoadMoreRecycler>(R.id.rv_headwear).getFirstPage(false)

        }
    }

    fun getMyHeadwears(page: Int) {
        // The request is bound to DESTROY, so its callbacks stop once the activity is destroyed.
        UserModel.getHeadwears(page).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object :
                BaseSubscriber<BasePageListResponse<HeadwearBean>>() {
            override fun onSuccess(t: BasePageListResponse<HeadwearBean>?) {
                val headwears = mutableListOf<HeadwearBean>()
                // On the first page, adds a leading entry that is selected only when no returned record is in use.
                // For example, three records none of which are in use give four items with the
                // first one flagged.
                if (page == 1) {
                    headwears.add(HeadwearBean(usingFlag = t?.records?.firstOrNull { it.usingFlag } == null))
                }
                headwears.addAll(t?.records ?: emptyList())
                findViewById<LoadMoreRecycler>(R.id.rv_headwear).handleSuccess(headwears)
                // The adapter is read after handleSuccess has received the new items, so the
                // preview follows the flagged entry of the list as it stands at that point.
                findViewById<HeadwearAvatar>(R.id.iv_headwear_switch).setFrame(mHeadwearAdapter.data.first { it.usingFlag }.imageUrl)
            }

            override fun onFail(throwable: Throwable) {
                super.onFail(throwable)
                findViewById<LoadMoreRecycler>(R.id.rv_headwear).handleError()
            }

            override fun onLoadFinish() {
                super.onLoadFinish()
                // Stops the swipe-to-refresh spinner when the load finishes.
                findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
            }
        })
    }

    /**
     * Sends the chosen frame id. On success it posts HeadwearChanged for other subscribers and
     * closes the screen; finish is only called from onSuccess.
     */
    fun putonHeadwear(avatarFrameId: Int) {
        UserModel.putOnHeadwear(avatarFrameId).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(
                object : BaseSubscriber<Any>(getProgressDialog("应用中...")) {

                    override fun onSuccess(t: Any?) {
                        EventBus.getDefault().post(HeadwearChanged())
                        finish()
                    }
                }
        )
    }

    /**
     * Follows the same flow as putonHeadwear but sends no frame id. It is reached from the save
     * button when the flagged entry's name matches the literal checked there.
     */
    fun putoffHeadwear() {
        UserModel.putOffHeadwear().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(
                object : BaseSubscriber<Any>(getProgressDialog("应用中...")) {

                    override fun onSuccess(emptyEntity: Any?) {
                        EventBus.getDefault().post(HeadwearChanged())
                        finish()
                    }
                }
        )
    }
}
