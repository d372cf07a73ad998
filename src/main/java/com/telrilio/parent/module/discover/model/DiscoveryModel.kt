/*
 * Wraps DiscoveryApi so callers get discover data without touching Retrofit. Each function reads
 * Repository.discoveryApi, calls the matching endpoint and applies RxSchedulerHelper.io_main()
 * before returning the Observable. No state is kept here, and every call builds a new Observable.
 * The three write calls turn a starVideoId into a request body with JsonBody.Builder, so callers
 * pass only the id.
 */
package com.telrilio.parent.module.discover.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.discover.bean.DiscoveryBannerBean
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.DiscoveryVideoInfoBean
import com.telrilio.parent.module.discover.bean.EffectVideoCategoryBean
import com.telrilio.parent.module.discover.bean.StarVideoInfoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper
import io.reactivex.Observable

/**
 * Declared as an object, so there is one shared instance and callers invoke the functions directly
 * on DiscoveryModel.
 */
object DiscoveryModel {
    fun getIdeaVideoList(): Observable<HttpResult<List<DiscoveryVideoBean>>> {
        return Repository.discoveryApi
            .ideaVideoList()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getEffectVideoList(): Observable<HttpResult<List<DiscoveryVideoBean>>> {
        return Repository.discoveryApi
            .effectVideoList()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getStarVideoList(): Observable<HttpResult<List<StarWorksVideoBean>>> {
        return Repository.discoveryApi
            .starVideoList()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getDiscoveryBannerList(): Observable<HttpResult<List<DiscoveryBannerBean>>> {
        return Repository.discoveryApi
            .discoveryBannerList()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getIdeaAllList(): Observable<HttpResult<List<DiscoveryVideoBean>>> {
        return Repository.discoveryApi
            .ideaAllList()
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * starVideoId defaults to null, which the API layer leaves out of the request. Passing an id
     * sends it as the starVideoId query parameter. getEffectRandomList and getStarRandomList
     * follow the same rule.
     */
    fun getIdeaRandomList(size: Int, starVideoId: Int? = null): Observable<HttpResult<List<DiscoveryVideoBean>>> {
        return Repository.discoveryApi
            .ideaRandomList(size, starVideoId)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getEffectAllList(): Observable<HttpResult<List<EffectVideoCategoryBean>>> {
        return Repository.discoveryApi
            .effectAllList()
            .compose(RxSchedulerHelper.io_main())
    }

    fun getEffectRandomList(size: Int, starVideoId: Int? = null): Observable<HttpResult<List<DiscoveryVideoBean>>> {
        return Repository.discoveryApi
            .effectRandomList(size, starVideoId)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getStarRandomList(size: Int, starVideoId: Int? = null): Observable<HttpResult<List<StarWorksVideoBean>>> {
        return Repository.discoveryApi
            .starRandomList(size, starVideoId)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getStarNewList(size: Int): Observable<HttpResult<List<StarWorksVideoBean>>> {
        return Repository.discoveryApi
            .starNewList(size)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * pageSize is forwarded as the size query parameter. For example, getStarPageList(2, 20)
     * requests current=2&size=20.
     */
    fun getStarPageList(current: Int, pageSize: Int): Observable<HttpResult<BasePageListResponse<StarWorksVideoBean>>> {
        return Repository.discoveryApi
            .starPageList(current, pageSize)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getStarBannerList(size: Int): Observable<HttpResult<List<StarWorksVideoBean>>> {
        return Repository.discoveryApi
            .starBannerList(size)
            .compose(RxSchedulerHelper.io_main())
    }

    fun getStarVideoDetail(starVideoId: Int): Observable<HttpResult<StarVideoInfoBean>> {
        return Repository.discoveryApi
            .starVideoDetail(starVideoId)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Sends the id as discoveryVideoId, unlike the star detail call, which uses starVideoId.
     */
    fun getDiscoveryrVideoDetail(discoveryVideoId: Int): Observable<HttpResult<DiscoveryVideoInfoBean>> {
        return Repository.discoveryApi
            .discoveryVideoDetail(discoveryVideoId)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Builds a body holding one entry, starVideoId, and posts it. videoCancelLike and
     * triggerStarVideoPlay use the same shape, so a change to the field name must be made in all
     * three.
     */
    fun videoLike(starVideoId: Int): Observable<HttpResult<Any>> {
        return Repository.discoveryApi
            .videoLike(JsonBody.Builder().add("starVideoId", starVideoId).build())
            .compose(RxSchedulerHelper.io_main())
    }

    fun videoCancelLike(starVideoId: Int): Observable<HttpResult<Any>> {
        return Repository.discoveryApi
            .videoCancelLike(JsonBody.Builder().add("starVideoId", starVideoId).build())
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * The result payload is typed Any, so callers can only inspect the HttpResult wrapper, not a
     * returned bean.
     */
    fun triggerStarVideoPlay(starVideoId: Int): Observable<HttpResult<Any>> {
        return Repository.discoveryApi
            .starVideoPlay(JsonBody.Builder().add("starVideoId", starVideoId).build())
            .compose(RxSchedulerHelper.io_main())
    }
}
