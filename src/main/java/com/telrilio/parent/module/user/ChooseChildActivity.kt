/*
 * Lists the parent's children, marks the current one, and switches the active child on the server
 * when another is tapped. The intent's isFromLogin flag controls three things: the title, whether
 * the current selection is read from the loaded list, and where the screen goes after a successful
 * switch. On a tap, the adapter's selectChild is set before the server answers. mLastSelectChild
 * holds the value restored if the switch request fails.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.checkin.CheckInBroadcastReceiver
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.bean.UserEntity
import com.telrilio.parent.module.user.model.UserModel
import com.telrilio.parent.utils.RecyclerViewScollerHelper
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.LoadMoreRecycler
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus

class ChooseChildActivity : BaseActivity() {

    companion object {
        /**
         * isLogin is stored under "isFromLogin", which onCreate reads back with false as the
         * default.
         */
        fun start(context: Context, isLogin: Boolean = false) {
            context.startActivity(Intent(context, ChooseChildActivity::class.java).apply {
                putExtra("isFromLogin", isLogin)
            })
        }
    }

    /**
     * Holds the selection taken from the loaded list, used for scrolling and for rolling back the
     * adapter when a switch fails. It is set only when the list loads outside the login flow, so
     * in that flow it stays null.
     */
    var mLastSelectChild: Child? = null
    private lateinit var changeChildAdapter: ChangeChildAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isFromLogin = intent.getBooleanExtra("isFromLogin", false)
        setContentViewWithCenterToolbar(R.layout.activity_change_student)
        setCenterTitle(if (isFromLogin) "请选择机构和学员" else "切换机构/学员")

        changeChildAdapter = ChangeChildAdapter().also {
            it.setOnItemClickListener { group, view, position ->
                val selectChild = it.getItem(position)
                if (selectChild != null) {
                    // Taps that isFastDoubleClick reports as too quick are ignored before any
                    // other step runs.
                    if (ButtonUtils.isFastDoubleClick()) {
                        return@setOnItemClickListener
                    }
                    //如果没变化，直接finish
                    if (selectChild == it.selectChild) {
                        finish()
                    } else {
                        //取消点名
                        CheckInBroadcastReceiver.startCancel(this@ChooseChildActivity)
                        // The new child shows as selected right away; if the request fails,
                        // selectChild puts mLastSelectChild back.
                        changeChildAdapter.selectChild = selectChild
                        it.notifyDataChanged()
                        selectChild(selectChild, isFromLogin)
                    }

                }
            }
        }

        findViewById<LoadMoreRecycler>(R.id.recyclerView).addItemDecoration(SimpleDivider(applicationContext.resources.getDimension(R.dimen.divider_change_student).toInt(), true, true))
        findViewById<LoadMoreRecycler>(R.id.recyclerView).adapter = changeChildAdapter
        // The listener ignores the page number and loads the whole list each time. It reads the
        // server's selected child only outside the login flow.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setLoadMoreListener { getData(!isFromLogin) }
        findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()

    }

    private fun getData(isNeedInitSelected: Boolean) {
        UserModel.getChildrenList().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<ArrayList<Child>>() {
            override fun onSuccess(childList: ArrayList<Child>?) {
                // The fresh list is stored in UserManager before the screen displays it.
                UserManager.updateChildren(childList)
                if (isNeedInitSelected) {
                    // The child whose isSelected is true becomes both the highlighted row and the
                    // rollback value; if there is none, both become null.
                    val curSelectChild = childList?.firstOrNull { it.isSelected }
                    changeChildAdapter.selectChild = curSelectChild
                    mLastSelectChild = curSelectChild
                }
                findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(childList)
                // Scrolls to mLastSelectChild's row; List.indexOf returns -1 when that child is
                // null or not in the data.
                RecyclerViewScollerHelper.smoothMoveToPosition(findViewById<LoadMoreRecycler>(R.id.recyclerView), changeChildAdapter.getData().indexOf(mLastSelectChild))
            }

            override fun onFail(e: Throwable) {
                super.onFail(e)
                findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
            }
        })
    }

    private fun selectChild(child: Child, isFromLogin: Boolean) {
        UserModel.selectChild(child.id).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseSubscriber<UserEntity>(getProgressDialog(false)) {
            override fun onSuccess(userEntity: UserEntity?) {
                val token = userEntity?.token
                //更新信息
                if (token?.isNotEmpty() == true) {
                    UserManager.saveCurrentChildId(child.id)
                    UserManager.updateToken(token)
                }
                // From login, the app goes on to MainActivity. Otherwise a ChangeChildEvent
                // carries the new child to subscribers and a toast confirms the switch. Both paths
                // then finish.
                if (isFromLogin) {
                    MainActivity.start(this@ChooseChildActivity)

                } else {
                    EventBus.getDefault().post(ChangeChildEvent(child))
                    ToastUtil.toast(this@ChooseChildActivity, "切换学员成功")
                }
                finish()
            }

            override fun onFail(throwable: Throwable) {
                super.onFail(throwable)
                // Restores the selection known before the tap, so the list stops showing a child
                // the server did not accept.
                changeChildAdapter.selectChild = mLastSelectChild
                changeChildAdapter.notifyDataChanged()
            }
        })
    }

}
