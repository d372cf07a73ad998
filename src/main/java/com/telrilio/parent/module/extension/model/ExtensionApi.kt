/*
 * Declares the Retrofit HTTP endpoints for songs, cartoons and picture books. Browsing goes from a
 * series list to its seasons by seriesId, then to episodes by seasonId and to one episode's detail
 * by episodeId. The POST calls report video play progress, read-along results and picture-book
 * play or download completion. Every call returns a cold Observable wrapping HttpResult, so no
 * request is sent until it is subscribed.
 */
package com.telrilio.parent.module.extension.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.module.extension.bean.MyworkPicbookBean
import com.telrilio.parent.module.extension.bean.PicbookCategoryBean
import com.telrilio.parent.module.extension.bean.PicbookContentBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.bean.PicbookFollowResultBean
import com.telrilio.parent.module.extension.bean.VideoEpisodeBean
import com.telrilio.parent.module.extension.bean.VideoEpisodeDetailBean
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.bean.VideoWatchHistoryBean
import com.melmemex.http.HttpResult

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths begin with a slash, so Retrofit resolves them against the root of the base URL's host and
 * drops any path the base URL carries. Song and cartoon methods come in pairs with the same shape
 * and differ only in path. Paged calls take current and size as query parameters and wrap their
 * items in BasePageListResponse, while list calls return everything in one response. episodePlay
 * sends a prebuilt RequestBody as it is; the other bodies are objects that the configured
 * converter serializes.
 */
interface ExtensionApi {

    /**
     * 儿歌列表
     */
    @GET("/teaching/series/song/list")
    fun getChildsongList(

    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 卡通列表
     */
    @GET("/teaching/series/cartoon/list")
    fun getCartoonList(

    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 儿歌轮播
     */
    @GET("/teaching/series/song/banner-list")
    fun childsongBannerList(

    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 卡通轮播
     */
    @GET("/teaching/series/cartoon/banner-list")
    fun cartoonBannerHistoryList(

    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 儿歌播放历史
     */
    @GET("/teaching/episode/song/history-list")
    fun childsongHistoryList(

    ): Observable<HttpResult<List<VideoWatchHistoryBean>>>

    /**
     * 卡通播放历史
     */
    @GET("/teaching/episode/cartoon/history-list")
    fun cartoonHistoryList(

    ): Observable<HttpResult<List<VideoWatchHistoryBean>>>

    /**
     * 儿歌推荐
     */
    @GET("/teaching/series/song/recommend-list")
    fun childsongRecommendList(
        @Query("seriesId") seriesId: Int,
        @Query("size") size: Int
    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 卡通推荐
     */
    @GET("/teaching/series/cartoon/recommend-list")
    fun cartoonRecommendList(
        @Query("seriesId") seriesId: Int,
        @Query("size") size: Int
    ): Observable<HttpResult<List<VideoSeriesBean>>>

    /**
     * 儿歌分页列表
     */
    @GET("/teaching/series/song/page")
    fun childsongPageList(
        @Query("current") current: Int,
        @Query("size") size: Int,
    ): Observable<HttpResult<BasePageListResponse<VideoSeriesBean>>>

    /**
     * 卡通分页列表
     */
    @GET("/teaching/series/cartoon/page")
    fun cartoonPageList(
        @Query("current") current: Int,
        @Query("size") size: Int,
    ): Observable<HttpResult<BasePageListResponse<VideoSeriesBean>>>

    /**
     * 视频季列表
     */
    @GET("/teaching/season/list")
    fun videoSeasonList(
        @Query("seriesId") seriesId: Int,
    ): Observable<HttpResult<List<VideoSeasonBean>>>

    /**
     * 视频集列表
     */
    @GET("/teaching/episode/list")
    fun episodeList(
        @Query("seasonId") seasonId: Int,
    ): Observable<HttpResult<List<VideoEpisodeBean>>>

    /**
     * 视频播放地址
     */
    @GET("/teaching/episode/get")
    fun episodeDetail(
        @Query("episodeId") episodeId: Int,
    ): Observable<HttpResult<VideoEpisodeDetailBean>>

    /**
     * 视频播放进度提交
     */
    @POST("/teaching/episode/play")
    fun episodePlay(
        @Body requestBody: RequestBody
    ): Observable<HttpResult<Any>>


    /**
     * 拿到绘本的所有列表
     */
    @GET("/teaching/book/list")
    fun getPicbookList(

    ): Observable<HttpResult<List<PicbookDetailBean>>>

    /**
     * 拿到绘本音频/视频列表
     */
    @GET("/teaching/book/content/list")
    fun getPicbookContent(
        @Query("bookId") bookId: Int
    ): Observable<HttpResult<ArrayList<PicbookContentBean>>>

    /**
     * 拿到绘本的详情
     */
    @GET("/teaching/book/get")
    fun getPicbookDetail(
        @Query("bookId") bookId: Int
    ): Observable<HttpResult<PicbookDetailBean>>

    /**
     * 跟读评分
     */
    @POST("/teaching/book/read/report")
    fun postPicbookFollowRecording(
        @Body followResult: List<PicbookFollowResultBean>?
    ): Observable<HttpResult<Any>>

    /**
     * 该绘本是否可读
     */
    @GET("/teaching/book/get-played-share")
    fun getPicbookReadShareInfo(
        @Query("bookId") bookId: Int
    ): Observable<HttpResult<PicbookDetailBean>>

    /**
     * 绘本播放完成
     */
    @POST("/teaching/book/play-completed")
    fun postPicbookPlayCompleted(
        @Body bookIdBean: PicbookDetailBean
    ): Observable<HttpResult<Any>>

    /**
     * 绘本下载完成
     */
    @POST("/teaching/book/download-completed")
    fun postPicbookDownloadCompleted(
        @Body bookIdBean: PicbookDetailBean
    ): Observable<HttpResult<Any>>

    /**
     * 绘本播放历史
     */
    @GET("/teaching/book/history-list")
    fun picbookHistoryList(
    ): Observable<HttpResult<List<PicbookDetailBean>>>

    /**
     *在读历史
     */
    @GET("/teaching/book/inst-list")
    fun picbookInstList(
    ): Observable<HttpResult<List<PicbookDetailBean>>>

    /**
     * 绘本分页列表
     */
    @GET("/teaching/book/inst-page")
    fun picbookInstPageList(
        @Query("current") current: Int,
        @Query("size") size: Int,
    ): Observable<HttpResult<BasePageListResponse<PicbookDetailBean>>>

    /**
     * 绘本分页列表
     */
    @GET("/teaching/book/page")
    fun picbookPageList(
        @Query("current") current: Int,
        @Query("size") size: Int,
        @Query("typeId") typeId: Int,
    ): Observable<HttpResult<BasePageListResponse<PicbookDetailBean>>>

    /**
     * 绘本类型分页列表
     */
    @GET("/teaching/book/type/page")
    fun picbookCategoryList(
        @Query("current") current: Int,
        @Query("size") size: Int,
    ): Observable<HttpResult<BasePageListResponse<PicbookCategoryBean>>>

    /**
     * 我的评测列表
     */
    @GET("/teaching/book/report/page")
    fun myReportPageList(
        @Query("current") current: Int,
        @Query("size") size: Int,
    ): Observable<HttpResult<BasePageListResponse<MyworkPicbookBean>>>

}
