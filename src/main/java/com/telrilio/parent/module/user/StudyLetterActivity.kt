/*
 * Shows the teacher-student letters as a paged list inside a LoadMoreRecycler, which sits in a
 * SwipeLayout. The recycler asks for pages through its LoadMoreListener, and getData fetches each
 * page from UserModel and hands the records back with handleSuccess or handleError.
 * Swipe-to-refresh and every onResume restart paging from the first page. Tapping a letter opens a
 * web page built from the app's web base URL, the user token, the letter id and the encoded title,
 * then posts StudyLetterEvent. mStudyLetterAdapter is lateinit and is created first in onCreate,
 * because every later step uses it.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.StudyLetterEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.bean.StudyLetterEntity
import com.telrilio.parent.module.common.bean.StudyLetterResult
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.EmptyIcon
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus

class StudyLetterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic)
        setCenterTitle("师生信")

        mStudyLetterAdapter = StudyLetterAdapter()
        mStudyLetterAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, posision: Int) {
                // getItem is cast to a nullable entity, so a missing item skips the tap entirely.
                val entity = mStudyLetterAdapter.getItem(posision) as StudyLetterEntity?
                entity?.apply {
                    // A second tap arriving very quickly returns early, so the page is not opened
                    // twice.
                    if (ButtonUtils.isFastDoubleClick())
                        return
                    // Only the title is Uri.encoded, so "A & B" becomes "A%20%26%20B" and cannot
                    // break the query. The token and id are appended as they are.
                    val url: String =
                        MyApp.getInstance().mWebUrl + "/letter?token=" + UserManager.getToken() + "&id=" + instTeacherMsgId + "&title=" + Uri.encode(title)
                    Log.d(TAG, "letter id=" + instTeacherMsgId)
                    WebViewActivity.start(this@StudyLetterActivity, url)
                    // The event goes to the default EventBus after the page is started, for any
                    // subscriber listening for letter activity.
                    EventBus.getDefault().post(StudyLetterEvent())
                }

            }
        })

        findViewById<LoadMoreRecycler>(R.id.recyclerView).addItemDecoration(
            SimpleDivider(
                applicationContext.getResources().getDimension(R.dimen.divider_change_student).toInt(),
                true, true
            )
        )
        // Paging must be enabled for the LoadMoreListener below to be called for later pages.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setCanLoadMore(true)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setAdapter(mStudyLetterAdapter)

        findViewById<LoadMoreRecycler>(R.id.recyclerView).setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                getData(page)
            }
        })

        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh reloads from the first page. The spinner is stopped in
                // getData's onLoadFinish.
                findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page each time the screen comes to the foreground, including the first
        // start and each return from a letter page.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()
    }

    private fun getData(page: Int) {
        UserModel.getStudyLetterList(page).compose(
            bindUntilEvent(
                ActivityEvent.DESTROY
            )
        )
            .subscribe(object : BaseSubscriber<StudyLetterResult>() {
                override fun onSuccess(t: StudyLetterResult?) {
                    // Records may be null. The empty icon and message are passed in for the case
                    // where the list ends up with nothing to show.
                    findViewById<LoadMoreRecycler>(R.id.recyclerView)
                        .handleSuccess(t?.records, EmptyIcon(R.drawable.ic_empty_letter, "暂时没有收到消息~"))
                    // 判断页数
                    if (page == 1) {
                        t?.records?.apply {
                            if (this.size in 1..9)
                                mStudyLetterAdapter.NoMoreLoad()
                        }
                    }
                }

                // Calls super first to keep the base error handling, then lets the recycler show
                // its error state.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                }

                // Stops the swipe spinner once the load finishes.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    findViewById<SwipeLayout>(R.id.swipeLayout).setRefreshing(false)
                }
            })
    }

    private lateinit var mStudyLetterAdapter: StudyLetterAdapter

    companion object {

        fun start(context: Context) {
            val starter = Intent(context, StudyLetterActivity::class.java)
            context.startActivity(starter)
        }
    }
}
