/*
 * Shows a picture-book hall screen whose single list holds up to three sections, one per
 * PicbookCategoryType value, each kept as one PicbookCategoryEntity in the adapter's data. The
 * load-more callback starts three independent requests: the paged category list, the recently
 * viewed list and the in-house list. Each response handler finds its section by type and drops it
 * when the response is null or empty. Otherwise it creates the section on first data or swaps its
 * items in place, then asks the adapter to redraw. Tapping a book opens the detail screen with
 * that book as a Parcelable extra, and the more link on the in-house section opens a full list
 * screen.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.extension.PicbookCategoryType.Companion.CATEGORY_INST
import com.telrilio.parent.module.extension.PicbookCategoryType.Companion.CATEGORY_NORMAL
import com.telrilio.parent.module.extension.PicbookCategoryType.Companion.CATEGORY_RECENT
import com.telrilio.parent.module.extension.adapter.PicbookCategotyNewAdapter
import com.telrilio.parent.module.extension.bean.PicbookCategoryBean
import com.telrilio.parent.module.extension.bean.PicbookCategoryEntity
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.utils.init
import com.melmemex.LoadMoreListener
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.layout_recyclerview_basic_white.*

class PicbookCategoryActivity : BaseActivity() {

    companion object {

        /**
         * Starts the screen with a plain intent; onCreate reads no extras from it.
         */
        fun start(context: Context) {
            val intent = Intent(context, PicbookCategoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Holds every section; all three loaders and both click listeners read and change this
    // adapter's data.
    var mPicbookCategotyNewAdapter: PicbookCategotyNewAdapter = PicbookCategotyNewAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic_white)
        setCenterTitle("绘本馆")
        // initRecyclerView runs first so the adapter, listeners and load-more callback are
        // attached before getFirstPage is called.
        initRecyclerView()
        recyclerView.getFirstPage()
    }

    private fun initRecyclerView() {
        // The divider is 20 dp, converted to pixels for the current screen.
        recyclerView.init(LinearLayoutManager(this), mPicbookCategotyNewAdapter)?.
                addItemDecoration(SimpleDivider(ConvertUtils.dp2px(20f), false, true))
        // Called for a tap inside a section: position picks the section and index picks the book
        // inside it. Only the recent and in-house sections react, and the call always reports the
        // tap as handled.
        mPicbookCategotyNewAdapter.onInnerChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(parent: ViewGroup?, view: View?, position: Int, index: Int): Boolean {
                val entity = mPicbookCategotyNewAdapter.data[position]
                if (entity.type == CATEGORY_RECENT || entity.type == CATEGORY_INST) {
                    //进入绘本详情
                    if (entity != null) {
                        startActivity(Intent(this@PicbookCategoryActivity, PicbookDetailActivity::class.java).apply {
                            // The book comes from recentrData for the recent section and from
                            // instData for the in-house one; for example, a recent section at
                            // position 0 with index 2 sends its third recent book.
                            putExtra("picbook_detail",
                                    (if (entity.type == CATEGORY_RECENT) {
                                        entity.recentrData
                                    }else {
                                        entity.instData
                                    })?.get(index) as Parcelable?)
                        })
                    } else {
                        ToastUtil.toast(this@PicbookCategoryActivity,"绘本数据获取失败")
                    }
                }
                return true
            }
        })

        // Only a tv_more tap on the in-house section opens PicbookListActivity, passing that
        // section's current books under a category built with id 1111; any other view still
        // returns true when the item exists, and a missing item returns false.
        mPicbookCategotyNewAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, view: View?, position: Int): Boolean {
                val entity: PicbookCategoryEntity? = mPicbookCategotyNewAdapter.getItem(position)
                if (entity != null) {
                    when (view?.id) {
                        com.telrilio.parent.myx.R.id.tv_more ->            //查看更多
                            if (entity.type == CATEGORY_INST) {// 1111 自研绘本
                                PicbookListActivity.start(this@PicbookCategoryActivity,PicbookCategoryBean(1111,"自研绘本",bookList = entity.instData))
                            }
                    }
                    return true
                }

                return false
            }

        })

        //loadmore
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            // The page number only reaches the category request; the recent and in-house lists are
            // fetched whole on every call, so each load-more replaces the contents of all three
            // sections.
            override fun onLoadMore(page: Int) {
                getPicbookCategoryData(page);
                getPicbookHistoryData();
                getPicbookInstData();
            }

        })
        //刷新操作
        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            // Refresh goes back through getFirstPage; the spinner is only cleared later, in the
            // category request's onLoadFinish.
            override fun onRefresh() {
                recyclerView.getFirstPage(false);
            }

        })

    }

    private fun getPicbookCategoryData(page: Int) {
        // Asks for up to 1000 categories per page, and the subscription is dropped when the
        // activity is destroyed.
        ExtensionModel.getPicbookCategoryList(page, 1000)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<BasePageListResponse<PicbookCategoryBean>>() {


                    override fun onSuccess(listResponse: BasePageListResponse<PicbookCategoryBean>?) {
                        // True when the response is null, its records are null, or records is
                        // empty; in each of these cases the category section is removed.
                        if (listResponse?.records?.isEmpty() != false) {
                            mPicbookCategotyNewAdapter.removeDataByType(CATEGORY_NORMAL);
                        } else {
                            if (mPicbookCategotyNewAdapter.getDataByType(CATEGORY_NORMAL) == null) {
                                // The first non-empty response casts the records to a mutable list
                                // and appends a new section at the end of the adapter data, so the
                                // order of sections follows the order in which the three responses
                                // first bring data.
                                mPicbookCategotyNewAdapter.getData().add(PicbookCategoryEntity(type = CATEGORY_NORMAL, categoryData = listResponse?.records as MutableList<PicbookCategoryBean>));
                            } else {
                                // Later responses clear and refill the existing section's list, so
                                // the same entity object stays in the adapter.
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_NORMAL)?.categoryData?.clear();
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_NORMAL)?.categoryData?.addAll(listResponse?.records ?: emptyList())
                            }

                        }
                        mPicbookCategotyNewAdapter.notifyDataChanged();
                    }

                    // Only this request clears the refresh spinner and tells the adapter there is
                    // nothing more to load; the history and in-house requests do neither.
                    override fun onLoadFinish() {
                        super.onLoadFinish()

                        swipeLayout.isRefreshing = false;
                        mPicbookCategotyNewAdapter.NoMoreLoad();
                    }


                })
    }

    private fun getPicbookHistoryData() {
        ExtensionModel.getPicbookHistoryList()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<PicbookDetailBean>>() {


                    override fun onSuccess(list: List<PicbookDetailBean>?) {
                        // A null or empty history removes the recent section instead of leaving an
                        // empty block.
                        if (list?.isEmpty() != false) {
                            mPicbookCategotyNewAdapter.removeDataByType(CATEGORY_RECENT);
                        } else {
                            if (mPicbookCategotyNewAdapter.getDataByType(CATEGORY_RECENT) == null) {
                                mPicbookCategotyNewAdapter.getData().add(PicbookCategoryEntity(type = CATEGORY_RECENT, recentrData = list as MutableList<PicbookDetailBean>));
                            } else {
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_RECENT)?.recentrData?.clear();
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_RECENT)?.recentrData?.addAll(list!!)
                            }

                        }
                        mPicbookCategotyNewAdapter.notifyDataChanged();
                    }


                })
    }

    private fun getPicbookInstData() {
        ExtensionModel.getPicbookInstList()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<PicbookDetailBean>>() {


                    override fun onSuccess(list: List<PicbookDetailBean>?) {

                        if (list?.isEmpty() != false) {
                            mPicbookCategotyNewAdapter.removeDataByType(CATEGORY_INST);
                        } else {
                            if (mPicbookCategotyNewAdapter.getDataByType(CATEGORY_INST) == null) {
                                // showMore is set only when this section is created: six or more
                                // books turn it on, so 6 gives true and 5 gives false. Later
                                // refills in the else branch leave it unchanged.
                                mPicbookCategotyNewAdapter.getData().add(PicbookCategoryEntity(type = CATEGORY_INST, title = "自研绘本", showMore = list!!.size >= 6, instData = list as MutableList<PicbookDetailBean>));
                            } else {
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_INST)?.instData?.clear()
                                mPicbookCategotyNewAdapter.getDataByType(CATEGORY_INST)?.instData?.addAll(list!!);
                            }
                        }
                        mPicbookCategotyNewAdapter.notifyDataChanged();
                    }

                })
    }

}
