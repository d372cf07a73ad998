/*
 * Lists one mall's products in a paged recycler with pull-to-refresh. The mall type comes from the
 * arguments and decides which model call getProductData makes, and what the adapter and the detail
 * screen receive. Pages are requested through the recycler's load-more listener, results go back
 * into the recycler, and the swipe spinner is cleared when each request finishes. An exchange
 * event or a change of the own filter reloads the list from the first page.
 */
package com.telrilio.parent.module.shoppingmall

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.ProductExchangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.shoppingmall.bean.ProductsResult
import com.telrilio.parent.module.shoppingmall.model.ShoppingMallModel
import com.telrilio.parent.utils.init
import com.melmemex.EmptyIcon
import com.melmemex.LoadMoreListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.http.HttpResult
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShoppingMallFragment : BaseFragment() {

    companion object {

        const val MALL_TYPE = "mall_type"

        /**
         * Keeps the type in the arguments so it survives the system recreating the fragment.
         */
        fun newInstance(mallType: String) = ShoppingMallFragment().apply {
            arguments = Bundle().apply {
                putString(MALL_TYPE, mallType)
            }
        }
    }

    /**
     * Read once, on first use; missing arguments fall back to VIRTUAL.
     */
    private val mMallType: String by lazy {
        arguments?.getString(MALL_TYPE)
                ?: ShoppingMallType.VIRTUAL
    }

    /**
     * Lazy so it is built after the arguments are set, with the type fixed for the fragment's
     * life.
     */
    private val mMallAdapter: ShoppingMallAdapter by lazy { ShoppingMallAdapter(mMallType) }

    /**
     * Filter sent with every product request. It starts as false, the same value a checked box
     * sets, and becomes null when the box is unchecked.
     */
    var mParamFilterOwn: Boolean? = false


    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview_basic
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so the event handler only runs while
        // a view exists for its requireView call.
        EventBus.getDefault().register(this)

        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView)
                .init(LinearLayoutManager(getContext()), mMallAdapter)
                .addItemDecoration(SimpleDivider(resources.getDimension(R.dimen.activity_vertical_margin).toInt(),
                        isVerOrHor = true,
                        isFillLastLine = true)
                )

        mMallAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int): Boolean {
                // Any child click opens the detail screen for that row's product, and returning
                // true marks the click as handled.
                ProductDetailActivity.start(getContext(), mMallAdapter.data[position], mMallType)
                return true
            }
        })

        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView)
                .setLoadMoreListener(object : LoadMoreListener {

                    // page comes from the recycler and is passed to the model unchanged.
                    override fun onLoadMore(page: Int) {
                        getProductData(page, mMallType)
                    }
                })
        requireView().findViewById<SwipeLayout>(R.id.swipeLayout)
                .setOnRefreshListener {
                    requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
                }
        // Starts the first load only after the listener above is in place.
        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveEvent(productExchangeEvent: ProductExchangeEvent) {
        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
    }

    private fun getProductData(page: Int, mallType: String) {
        var productsObservable: Observable<HttpResult<ProductsResult>>
        // Any type other than the two known values uses the same call as VIRTUAL.
        when (mallType) {
            ShoppingMallType.VIRTUAL -> productsObservable = ShoppingMallModel.getProductByHeadwear(page, mParamFilterOwn)
            ShoppingMallType.REALITY -> productsObservable = ShoppingMallModel.getProductByReality(page, mParamFilterOwn)
            else -> productsObservable = ShoppingMallModel.getProductByHeadwear(page, mParamFilterOwn)
        }
        // Bound to DESTROY_VIEW so that the callbacks, which all call requireView, are dropped
        // once the view is gone.
        productsObservable
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ProductsResult>() {
                    override fun onSuccess(result: ProductsResult?) {
                        // A null result passes null records. The EmptyIcon is built from the
                        // empty-shop drawable, its label and 196 dp in pixels.
                        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(result?.records,
                                EmptyIcon(R.drawable.ic_empty_shop, "暂无商品", ConvertUtils.dp2px(196f)))
                    }

                    override fun onFail(e: Throwable) {
                        super.onFail(e)
                        requireView().findViewById<LoadMoreRecycler>(R.id.recyclerView).handleError()
                    }

                    // Clears the refresh spinner, whether a swipe or filterOwnState switched it
                    // on.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        requireView().findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
                    }
                })
    }

    fun filterOwnState(filterUnOwn: Boolean) {
        //兑换商品VIEW为空
        view?.findViewById<SwipeLayout>(R.id.swipeLayout)?.isRefreshing = true
        // A checked box sends false; an unchecked one sends null, never true.
        mParamFilterOwn = if (filterUnOwn) false else null
        // Reloads from page 1 directly, without going through the recycler's first-page call. A
        // page not created yet loads with the filter when it is.
        if (view != null) getProductData(1, mMallType)
    }

}
