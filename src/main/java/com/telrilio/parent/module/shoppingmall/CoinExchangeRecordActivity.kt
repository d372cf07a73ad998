/*
 * Shows the user's coin exchange records page by page, under a header of coin totals passed in
 * through the launching Intent. start stores a CoinSummaryInfo under COIN_SUMMARY. In onCreate,
 * both load-more and swipe-to-refresh are wired to getRecordData, which requests one page and
 * hands its records to recyclerView.handleSuccess. Each request is bound to the DESTROY event, so
 * a response that arrives after the activity is destroyed is dropped.
 */
package com.telrilio.parent.module.shoppingmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.shoppingmall.bean.CoinExchangeResult
import com.telrilio.parent.module.shoppingmall.bean.CoinSummaryInfo
import com.telrilio.parent.module.shoppingmall.model.ShoppingMallModel
import com.melmemex.EmptyIcon
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.header_coin_exchange_list.view.*
import kotlinx.android.synthetic.main.layout_recyclerview_basic.*

/**
 * <pre>
 *     desc   : 金币兑换记录
 * </pre>
 */
class CoinExchangeRecordActivity : BaseActivity() {

    private val mRecordAdapter by lazy {
        CoinExchangeRecordAdapter()
    }


    val mCoinSummaryInfo: CoinSummaryInfo? by lazy {
        // The safe cast gives null when the extra is missing or of another type, and the header
        // then shows "0" in every field.
        intent.getParcelableExtra<Parcelable>(COIN_SUMMARY) as? CoinSummaryInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic)

        setCenterTitle("金币记录")
        // The recycler supplies the page number to onLoadMore. getFirstPage starts the first load.
        recyclerView.canLoadMore = true
        recyclerView.setAdapter(mRecordAdapter)
        recyclerView.loadMoreListener = object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                getRecordData(page)
            }
        }

        swipeLayout.setOnRefreshListener { recyclerView.getFirstPage(false) }
        recyclerView.getFirstPage()
    }


    private fun getRecordData(page: Int) {
        ShoppingMallModel
            .getCoinExchangeRecord(page)
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<CoinExchangeResult>() {
                override fun onSuccess(coinExchangeResult: CoinExchangeResult?) {

                    // The header is added only for page 1 and only when records exist, so an empty
                    // result gets the empty icon without a summary header.
                    if (page == 1 && coinExchangeResult != null && !coinExchangeResult.records.isNullOrEmpty()) {
                        val inflater = LayoutInflater.from(this@CoinExchangeRecordActivity)
                        val headView = inflater.inflate(R.layout.header_coin_exchange_list, recyclerView, false)

                        // For example, with no summary passed in, the balance, obtained and used
                        // fields each read "0".
                        headView.tv_coin_balance.text =
                            if (mCoinSummaryInfo != null) mCoinSummaryInfo!!.coinQuantity.toString() else "0"
                        headView.tv_coin_obtain.text =
                            if (mCoinSummaryInfo != null) mCoinSummaryInfo!!.totalCoin.toString() else "0"
                        headView.tv_coin_used.text =
                            if (mCoinSummaryInfo != null) mCoinSummaryInfo!!.useCoin.toString() else "0"

                        mRecordAdapter.setHeadView(headView)
                    }


                    // The records may be null. handleSuccess gets them along with the icon and
                    // text to show when there is nothing to list.
                    recyclerView
                        .handleSuccess(
                            coinExchangeResult?.records,
                            EmptyIcon(R.drawable.ic_empty_coin, "暂无金币记录")
                        )
                }

                override fun onFail(e: Throwable) {
                    super.onFail(e)
                    recyclerView.handleError()
                }

                // This stops the pull-to-refresh spinner once BaseSubscriber reports that the load
                // has finished.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    swipeLayout.isRefreshing = false
                }
            })
    }

    companion object {

        // 金币汇总信息在 Intent 中的键
        const val COIN_SUMMARY = "coin_summary"


        /**
         * A null summary is still put into the Intent. The activity copes with that by showing
         * zeros.
         */
        fun start(context: Context, coinSummaryInfo: CoinSummaryInfo?) {
            val i = Intent(context, CoinExchangeRecordActivity::class.java)
            i.putExtra(COIN_SUMMARY, coinSummaryInfo)
            context.startActivity(i)
        }


    }
}
