/*
 * Shows a paged, three-column grid of picture books for the PicbookCategoryBean passed in
 * "picbookcategory", with the category name as the title. The LoadMoreRecycler's load-more
 * listener calls getPicbookPageDatas with a page number, and that method fetches the page from
 * ExtensionModel. Swipe-to-refresh starts again from the first page. Each response goes to
 * handleSuccess or handleError, and every finished request stops the refresh indicator. Tapping a
 * book opens PicbookDetailActivity with it.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.Constant
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.extension.adapter.PicbookListAdapter
import com.telrilio.parent.module.extension.bean.PicbookCategoryBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.utils.init
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

class PicbookListActivity : BaseActivity() {
    /**
     * Read lazily on first use, which is the title step in onCreate; the cast throws if the extra
     * is missing.
     */
    private val mPicbookCategoryBean: PicbookCategoryBean by lazy {
        intent.getParcelableExtra<Parcelable>("picbookcategory") as PicbookCategoryBean
    }
    private val mPicbookListAdapter = PicbookListAdapter()


    companion object {
        fun start(context: Context, picbookCategoryBean: PicbookCategoryBean) {
            val intent =
                Intent(context, PicbookListActivity::class.java).apply {
                    putExtra("picbookcategory", picbookCategoryBean)
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic_white)

        mPicbookCategoryBean.let {
            setCenterTitle(it.name)
        }
        initRecyclerView()
        // initRecyclerView runs first so the adapter and the load-more listener are attached
        // before the first page is requested.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()
    }


    private fun initRecyclerView() {
        findViewById<LoadMoreRecycler>(R.id.recyclerView)
            .init(
                GridLayoutManager(this, 3), mPicbookListAdapter
            )
            .addItemDecoration(
                BaseItemDecoration(
                    Align = 0,
                    Hspace = ConvertUtils.dp2px(10f),
                    Vspace = ConvertUtils.dp2px(16f)
                )
            )

        // A null item at the tapped position shows a toast instead of opening the detail; the
        // "picbook_detail" key matches what PicbookDetailActivity reads.
        mPicbookListAdapter.setOnItemClickListener { group, view, position ->
            mPicbookListAdapter.data[position]?.also {
                startActivity(
                    Intent(
                        this@PicbookListActivity,
                        PicbookDetailActivity::class.java
                    ).putExtra("picbook_detail", it)
                )
            } ?: ToastUtil.toast(this, "绘本数据获取失败")
        }
        findViewById<LoadMoreRecycler>(R.id.recyclerView).setLoadMoreListener { page ->
            getPicbookPageDatas(page)
        }
        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener {
            findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
        }
    }

    /**
     * typeId 1111 selects getPicbookInstPageList, which takes no type id; any other value, for
     * example 5, calls getPicbookPageList with page, DEFAULT_PAGESIZE and 5.
     */
    private fun getPicbookPageDatas(page: Int) {
        (if (mPicbookCategoryBean.typeId == 1111) {
            ExtensionModel.getPicbookInstPageList(page, Constant.DEFAULT_PAGESIZE)
        } else {
            ExtensionModel.getPicbookPageList(page, Constant.DEFAULT_PAGESIZE, mPicbookCategoryBean.typeId)
        })
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object :
                BaseSubscriber<BasePageListResponse<PicbookDetailBean>>() {
                override fun onSuccess(t: BasePageListResponse<PicbookDetailBean>?) {
                    // records is null when t is null, and handleSuccess receives it unchanged.
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(t?.records)
                }

                override fun onFail(throwable: Throwable?) {
                    super.onFail(throwable)
                    // The base handling runs first, then the recycler shows its error state.
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Clears the swipe refresh indicator, which would otherwise keep spinning
                    // after a pull-to-refresh.
                    findViewById<SwipeLayout>(R.id.swipeLayout).setRefreshing(false)
                    mPicbookListAdapter.NoMoreLoad()
                }

            })
    }
}
