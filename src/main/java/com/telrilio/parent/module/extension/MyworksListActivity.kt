/*
 * Shows a paged list of the user's picture-book works in a RecyclerView inside a SwipeLayout, with
 * MyWorksListAdapter rendering the rows. onCreate inflates the layout, wires the click, load-more
 * and refresh listeners, then asks the recycler for its first page. The recycler's load-more
 * callback calls fetchMyworkDatas, and the results go back through handleSuccess or handleError.
 * Clicks inside a row open a playback web page, the book detail screen, or the share dialog
 * through shareVideoUrl. One share dialog is created lazily and reused, and each share replaces
 * its listener.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.DiscoveryVideoPlayActivity
import com.telrilio.parent.module.extension.adapter.MyWorksListAdapter
import com.telrilio.parent.module.extension.bean.MyworkPicbookBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.share.ShareInfo
import com.telrilio.parent.module.share.ShareManager
import com.telrilio.parent.utils.init
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import kotlinx.android.synthetic.main.activity_mywork.*

class MyworksListActivity : BaseActivity() {

    companion object {

        /**
         * Needs no extras; any Context can launch the screen.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyworksListActivity::class.java))
        }
    }

    var hasRender = false
    val mMyWorksListAdapter = MyWorksListAdapter()
    // Created on first use and kept for the activity's lifetime, so repeated shares reuse one
    // dialog instance.
    private val appShareDialog    by lazy { AppShareDialog.newInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_mywork)
        setCenterTitle("我的作品")
        initView()
        initRecyclerView()
        // Runs after initRecyclerView so the adapter and load-more listener are attached before
        // the first page is requested.
        recyclerView.getFirstPage()
    }


    fun initRecyclerView(){
        this.recyclerView.init(LinearLayoutManager(this@MyworksListActivity), mMyWorksListAdapter)
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(12f), true, true))

        // The lambda's last expression (item != null) is its result, so a position with no item
        // does nothing and returns false.
        mMyWorksListAdapter.setOnItemChildClickListener { parent, v, position ->
            val item = mMyWorksListAdapter.getItem(position)
            item?.apply {
                when(v.id){
                    com.telrilio.parent.myx.R.id.iv_mywork_play ->{
                        // The play URL is built from the row's reportId plus the current child id
                        // and token.
                        WebViewActivity.start(
                            this@MyworksListActivity,
                            Constant.StaticHtml.MYWORK_PICBOOK_PLAY_URL(
                                item.reportId,UserManager.getCurrentChildId(),UserManager.getToken(),true))
                    }
                    com.telrilio.parent.myx.R.id.tv_mywork_repeat ->{
                        // Only id, name, cover and star are copied from the row into the detail
                        // bean.
                        PicbookDetailActivity.start(this@MyworksListActivity, PicbookDetailBean(
                            item.bookId,
                            item.bookName,
                            item.coverUrl,
                            star = item.star)
                        )
                    }
                    com.telrilio.parent.myx.R.id.tv_mywork_share ->{
                        // The row title becomes the share title and the book name its description;
                        // the child's avatar may be null, which shareVideoUrl handles.
                        shareVideoUrl(item.title,
                            item.bookName,
                            Constant.StaticHtml.MYWORK_PICBOOK_SHARE_URL(
                                item.reportId, UserManager.getCurrentChildId(), UserManager.getToken()),
                            UserManager.getCurrentChild()?.avatarUrl
                            )
                    }
                }
            }
            item != null
        }
        recyclerView.setLoadMoreListener ( object :LoadMoreListener{
            override fun onLoadMore(page: Int) {
                fetchMyworkDatas(page)
            }
        } )

        swipeLayout.setOnRefreshListener(object :SwipeLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-to-refresh restarts paging from the first page instead of appending.
                recyclerView.getFirstPage(false)
            }

        })
    }

    fun initView(){
        // Each of the three share buttons only hides root_share.
        tv_share_tiktok.setOnClickListener { root_share.visibility =View.GONE }
        tv_share_moment.setOnClickListener { root_share.visibility =View.GONE }
        tv_share_wechat.setOnClickListener { root_share.visibility =View.GONE }
    }

    /**
     * 分享视频url
     */
    fun shareVideoUrl(shareTitle: String,shareDesc: String,shareUrl:String,avatarUrl:String? = null) {
        // The listener is reassigned on every call, so the dialog always shares the most recent
        // row's data.
        appShareDialog.onShareListener = AppShareDialog.OnShareListener { share_media ->
            if (ShareManager.checkInstall(this@MyworksListActivity, share_media)) {
                // With avatarUrl null, the info uses type 1 and the local drawable as thumbnail;
                // with a non-blank URL it uses type 2 and that URL.
                var shareInfo = if(avatarUrl.isNullOrBlank()){
                    ShareInfo(shareTitle, shareDesc,shareUrl, 1,thumbImageId = R.drawable.ic_student_male)
                }else{
                    ShareInfo(shareTitle, shareDesc,shareUrl, 2,avatarUrl)
                }
                ShareManager.shareWebPage(this@MyworksListActivity, shareInfo, share_media)
            }
        }
        // The fragment tag is the class name of DiscoveryVideoPlayActivity's companion object.
        appShareDialog.show(supportFragmentManager, DiscoveryVideoPlayActivity.Companion.javaClass.name)
    }

    private fun fetchMyworkDatas(page:Int){
        // The request runs through RxSchedulerHelper.io_main so the callbacks below can touch
        // views.
        ExtensionModel
            .getMyWorksPageList(page)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseSubscriber<BasePageListResponse<MyworkPicbookBean>>(){
                override fun onSuccess(t: BasePageListResponse<MyworkPicbookBean>?) {
                    // A null response passes null records to the recycler.
                    recyclerView.handleSuccess(t?.records)
                }

                override fun onFail(throwable: Throwable?) {
                    // Base failure handling runs first, then the recycler switches to its error
                    // state.
                    super.onFail(throwable)
                    recyclerView.handleError()
                }
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Stops the refresh spinner whenever the base subscriber reports that loading
                    // has finished.
                    swipeLayout.isRefreshing = false
                }
            })
    }

}
