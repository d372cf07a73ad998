/*
 * Wraps ShoppingMallApi in a singleton so callers pass only a page number or commodity id. Each
 * method fills in Constant.DEFAULT_PAGESIZE where a size is needed, composes
 * RxSchedulerHelper.io_main() onto the Retrofit Observable and returns it. No request is sent
 * until a caller subscribes.
 */
package com.telrilio.parent.module.shoppingmall.model

import com.telrilio.parent.common.Constant
import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.shoppingmall.bean.CoinExchangeResult
import com.telrilio.parent.module.shoppingmall.bean.CoinSummaryInfo
import com.telrilio.parent.module.shoppingmall.bean.ProductDetailResult
import com.telrilio.parent.module.shoppingmall.bean.ProductsResult
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper

import io.reactivex.Observable

object ShoppingMallModel {

    /**
     * Created once, when the object is first accessed, and shared by every method below.
     */
    val shoppingMallApi: ShoppingMallApi =
        HttpClient.getInstance().createService(ShoppingMallApi::class.java)

    /**
     * page is sent unchanged as current, so the caller decides which number the first page has.
     */
    fun getProductByVirtual(page: Int): Observable<HttpResult<ProductsResult>> {
        return shoppingMallApi
            .getProductByVirtual(page, Constant.DEFAULT_PAGESIZE)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Leaving isOwn null sends no ownedFlag, so the list is not filtered by ownership;
     * getProductByHeadwear does the same.
     */
    fun getProductByReality(page: Int, isOwn: Boolean? = null): Observable<HttpResult<ProductsResult>> {
        return shoppingMallApi
            .getProductByReality(page, Constant.DEFAULT_PAGESIZE, isOwn)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getCoinSummary(): Observable<HttpResult<CoinSummaryInfo>> {
        return shoppingMallApi
            .getCoinSummary()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getCoinExchangeRecord(page: Int): Observable<HttpResult<CoinExchangeResult>> {
        return shoppingMallApi
            .getCoinRecord(page, Constant.DEFAULT_PAGESIZE)
            .compose(RxSchedulerHelper.io_main())
    }

    fun exchangeProduct(commodityId: Int): Observable<HttpResult<Any>> {
        // The body carries only a commodityId field, and the reply stays untyped as
        // HttpResult<Any>.
        val params = JsonBody.Builder()
            .add("commodityId", commodityId)
            .build()
        return shoppingMallApi
            .exchange(params)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getProductByHeadwear(page: Int, isOwn: Boolean? = null): Observable<HttpResult<ProductsResult>> {
        return shoppingMallApi
            .getProductByHeadwear(page, Constant.DEFAULT_PAGESIZE, isOwn)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getProductDetail(commodityId: Int): Observable<HttpResult<ProductDetailResult>> {
        return shoppingMallApi
            .productDetail(commodityId)
            .compose(RxSchedulerHelper.io_main())
    }

}
