/*
 * Declares the Retrofit endpoints of the coin shop: paged lists of virtual, physical and avatar
 * goods, the student's coin summary and exchange history, one product's detail and the exchange
 * request. Each method returns an RxJava Observable of HttpResult around the parsed payload, and
 * ShoppingMallModel supplies page size and schedulers.
 */
package com.telrilio.parent.module.shoppingmall.model

import com.telrilio.parent.module.shoppingmall.bean.CoinExchangeResult
import com.telrilio.parent.module.shoppingmall.bean.CoinSummaryInfo
import com.telrilio.parent.module.shoppingmall.bean.ProductDetailResult
import com.telrilio.parent.module.shoppingmall.bean.ProductsResult
import com.melmemex.http.HttpResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paged calls send the page as current and the page length as size. Retrofit leaves a null
 * ownedFlag out of the query, so no ownership filter is sent. The two paths beginning with a slash
 * resolve from the host root, not under the base URL's path.
 */
interface ShoppingMallApi {

    //虚拟商品列表
    @GET("commodity-coin/virtual/page")
    fun getProductByVirtual(
        @Query(value = "current") current: Int,
        @Query(value = "size") size: Int
    ): Observable<HttpResult<ProductsResult>>

    //实物商品列表
    @GET("commodity-coin/physical/page")
    fun getProductByReality(
        @Query(value = "current") current: Int,
        @Query(value = "size") size: Int,
        @Query(value = "ownedFlag") ownedFlag: Boolean? = null
    ): Observable<HttpResult<ProductsResult>>

    //金币信息
    @GET("inst/student/coin/get")
    fun getCoinSummary(): Observable<HttpResult<CoinSummaryInfo>>

    //金币兑换记录
    @GET("inst/student/coin/record/page")
    fun getCoinRecord(
        @Query(value = "current") current: Int,
        @Query(value = "size") size: Int
    ): Observable<HttpResult<CoinExchangeResult>>

    //直接兑换
    @POST("commodity-coin/exchange")
    fun exchange(@Body requestBody: RequestBody?): Observable<HttpResult<Any>>

    //头饰商品列表
    @GET("/commodity-coin/avatar/page")
    fun getProductByHeadwear(
        @Query(value = "current") current: Int,
        @Query(value = "size") size: Int,
        @Query(value = "ownedFlag") ownedFlag: Boolean? = null
    ): Observable<HttpResult<ProductsResult>>

    //商品详情
    @GET("/commodity-coin/get")
    fun productDetail(@Query(value = "commodityId") commodityId: Int): Observable<HttpResult<ProductDetailResult>>
}
