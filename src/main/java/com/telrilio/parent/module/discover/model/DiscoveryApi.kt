/*
 * Declares the Retrofit contract for the discover screens. Each method maps to one GET or POST
 * endpoint and returns an RxJava Observable that wraps the server reply in HttpResult. Read
 * endpoints return lists, a paged list or a single detail bean. Write endpoints take a prebuilt
 * RequestBody and type the payload as Any. DiscoveryModel calls every method and applies the same
 * scheduling transformer to each one.
 */
package com.telrilio.parent.module.discover.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.module.discover.bean.DiscoveryBannerBean
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.DiscoveryVideoInfoBean
import com.telrilio.parent.module.discover.bean.EffectVideoCategoryBean
import com.telrilio.parent.module.discover.bean.StarVideoInfoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with "/", so Retrofit resolves it against the host root of the base URL and
 * drops any path segment the base URL carries.
 */
interface DiscoveryApi {

    @GET("/discovery/video/idea/home-list")
    fun ideaVideoList(): Observable<HttpResult<List<DiscoveryVideoBean>>>

    @GET("/discovery/video/effect/home-list")
    fun effectVideoList(): Observable<HttpResult<List<DiscoveryVideoBean>>>

    @GET("/star/video/home-list")
    fun starVideoList(): Observable<HttpResult<List<StarWorksVideoBean>>>

    @GET("/discovery/banner-list")
    fun discoveryBannerList(): Observable<HttpResult<List<DiscoveryBannerBean>>>

    @GET("/discovery/video/idea/all-list")
    fun ideaAllList(): Observable<HttpResult<List<DiscoveryVideoBean>>>

    /**
     * Retrofit leaves a null starVideoId out of the query string, so the default call sends only
     * size. The same holds for effectRandomList and starRandomList below.
     */
    @GET("/discovery/video/idea/random-list")
    fun ideaRandomList(@Query("size") size: Int, @Query("starVideoId") starVideoId: Int? = null): Observable<HttpResult<List<DiscoveryVideoBean>>>

    @GET("/discovery/video/effect/all-lv-list")
    fun effectAllList(): Observable<HttpResult<List<EffectVideoCategoryBean>>>

    @GET("/discovery/video/effect/random-list")
    fun effectRandomList(@Query("size") size: Int, @Query("starVideoId") starVideoId: Int? = null): Observable<HttpResult<List<DiscoveryVideoBean>>>

    @GET("/star/video/random-list")
    fun starRandomList(@Query("size") size: Int, @Query("starVideoId") starVideoId: Int? = null): Observable<HttpResult<List<StarWorksVideoBean>>>

    @GET("/star/video/new-list")
    fun starNewList(@Query("size") size: Int): Observable<HttpResult<List<StarWorksVideoBean>>>

    /**
     * current and size are sent unchanged. The reply is a BasePageListResponse wrapper rather than
     * a bare list.
     */
    @GET("/star/video/page")
    fun starPageList(@Query("current") current: Int, @Query("size") size: Int): Observable<HttpResult<BasePageListResponse<StarWorksVideoBean>>>

    @GET("/star/video/popular-list")
    fun starBannerList(@Query("size") size: Int): Observable<HttpResult<List<StarWorksVideoBean>>>

    @GET("/star/video/get")
    fun starVideoDetail(@Query("starVideoId") starVideoId: Int): Observable<HttpResult<StarVideoInfoBean>>

    @GET("/discovery/video/get")
    fun discoveryVideoDetail(@Query("discoveryVideoId") discoveryVideoId: Int): Observable<HttpResult<DiscoveryVideoInfoBean>>

    /**
     * The body is sent as given, so its content and media type come entirely from the caller.
     * DiscoveryModel builds it with a single starVideoId entry.
     */
    @POST("/star/video/like")
    fun videoLike(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    @POST("/star/video/cancel-like")
    fun videoCancelLike(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    @POST("/star/video/play")
    fun starVideoPlay(@Body requestBody: RequestBody): Observable<HttpResult<Any>>
}
