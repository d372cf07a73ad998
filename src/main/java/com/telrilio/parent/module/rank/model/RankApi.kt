/*
 * Declares the Retrofit GET endpoints for rankings under ranking/listen, each returning an RxJava
 * Observable of HttpResult. There are three list calls, scoped to a class, an institution and the
 * country. Two single-entry calls return the user's own institution and country rank, plus share
 * info and top info. Every call except the top one passes a timeType query, and the institution
 * and country lists are paged with current and size.
 */
package com.telrilio.parent.module.rank.model

import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankShareInfo
import com.telrilio.parent.module.rank.bean.Top3Info
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. In getRankShareInfo a null instClassId is left
 * out of the query string, as Retrofit does with null query values.
 */
interface RankApi {

    /**
     * 根据班级ID获取排行榜
     */
    @GET("ranking/listen/list-class")
    fun getRankByClass(@Query("instClassId") instClassId: Int, @Query("timeType") type: String)
            : Observable<HttpResult<List<RankInfo>>>

    /**
     * 获取校区排行
     */
    @GET("ranking/listen/list-inst")
    fun getRankByCampus(
        @Query("timeType") type: String,
        @Query("current") current: Int,
        @Query("size") size: Int
    ): Observable<HttpResult<List<RankInfo>>>

    /**
     * 获取全国排行
     */
    @GET("ranking/listen/list-country")
    fun getRankByAll(
        @Query("timeType") type: String,
        @Query("current") current: Int,
        @Query("size") size: Int
    ): Observable<HttpResult<List<RankInfo>>>

    /**
     * 获取校区排行-我的排名
     */
    @GET("ranking/listen/get-inst")
    fun getMyRankByCampus(@Query("timeType") type: String): Observable<HttpResult<RankInfo>>

    /**
     * 获取全国排行-我的排名
     */
    @GET("ranking/listen/get-country")
    fun getMyRankByAll(@Query("timeType") type: String): Observable<HttpResult<RankInfo>>

    /**
     * 排行榜-分享信息
     * @param instClassId 班级ID
     */
    @GET("ranking/listen/share-info")
    fun getRankShareInfo(
        @Query("areaType") areaType: String,
        @Query("timeType") timeType: String,
        @Query("instClassId") instClassId: Int?
    ): Observable<HttpResult<RankShareInfo>>

    /**
     * 获取排行榜TOP信息
     */
    @GET("ranking/listen/top")
    fun getTop3Info(): Observable<HttpResult<Top3Info>>


}
