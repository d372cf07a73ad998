/*
 * Gives screens one entry point to the extension content API for child songs, cartoons, picture
 * books and the user's own works. Each method passes its arguments unchanged to the matching call
 * on Repository.extensionApi and applies the shared io_main transformer from RxSchedulerHelper
 * before returning the Observable. Results come in three shapes: plain lists, BasePageListResponse
 * pages selected by a current page and a page size, and single detail objects. The object keeps no
 * state, so its calls have no required order.
 */
package com.telrilio.parent.module.extension.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.Constant
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.bean.MyworkPicbookBean
import com.telrilio.parent.module.extension.bean.PicbookCategoryBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.bean.VideoEpisodeBean
import com.telrilio.parent.module.extension.bean.VideoEpisodeDetailBean
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.bean.VideoWatchHistoryBean
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper

import io.reactivex.Observable

object ExtensionModel {


    /**
     * Returns the whole child-song series list in one response, with no paging parameters.
     */
    fun getChildsongList(): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.getChildsongList()
                .compose(RxSchedulerHelper.io_main())
    }

    fun getCartoonList(): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.getCartoonList()
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * Unfiltered picture-book list; getPicbookPageList gives the paged form, narrowed by typeId.
     */
    fun getPicbookList(): Observable<HttpResult<List<PicbookDetailBean>>> {
        return Repository.extensionApi.getPicbookList()
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * Banner entries come back as VideoSeriesBean, the same type as the series lists.
     */
    fun getChildsongBannerList(): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.childsongBannerList()
                .compose(RxSchedulerHelper.io_main())

    }

    fun getCartoonBannerList(): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.cartoonBannerHistoryList()
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * History is typed VideoWatchHistoryBean rather than series, with one list for child songs and
     * one for cartoons.
     */
    fun getChildsongHistoryList(): Observable<HttpResult<List<VideoWatchHistoryBean>>> {
        return Repository.extensionApi.childsongHistoryList()
                .compose(RxSchedulerHelper.io_main())
    }

    fun getCartoonHistoryList(): Observable<HttpResult<List<VideoWatchHistoryBean>>> {
        return Repository.extensionApi.cartoonHistoryList()
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * current and pageSize reach the API as given; the model neither checks nor offsets them, so
     * their base and limits are whatever the server accepts.
     */
    fun getChildsongPageList(current: Int, pageSize: Int): Observable<HttpResult<BasePageListResponse<VideoSeriesBean>>> {
        return Repository.extensionApi.childsongPageList(current, pageSize)
                .compose(RxSchedulerHelper.io_main())
    }

    fun getCartoonPageList(current: Int, pageSize: Int): Observable<HttpResult<BasePageListResponse<VideoSeriesBean>>> {
        return Repository.extensionApi.cartoonPageList(current, pageSize)
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * Despite the name, it takes no paging arguments and yields the full season list for one
     * series.
     */
    fun getVideoSeasonPageList(seriesId: Int): Observable<HttpResult<List<VideoSeasonBean>>> {
        return Repository.extensionApi.videoSeasonList(seriesId)
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * seriesId and size pass through unchecked to the recommendation call.
     */
    fun getChildsongRecommends(seriesId: Int, size: Int): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.childsongRecommendList(seriesId, size)
                .compose(RxSchedulerHelper.io_main())
    }

    fun getCartoonRecommends(seriesId: Int, size: Int): Observable<HttpResult<List<VideoSeriesBean>>> {
        return Repository.extensionApi.cartoonRecommendList(seriesId, size)
                .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Lists the episodes of one season; getEpisodeDetail then loads a single episode by its own
     * id.
     */
    fun getVideoEpisodes(seasonId: Int): Observable<HttpResult<List<VideoEpisodeBean>>> {
        return Repository.extensionApi.episodeList(seasonId)
                .compose(RxSchedulerHelper.io_main())
    }

    fun getEpisodeDetail(episodeId: Int): Observable<HttpResult<VideoEpisodeDetailBean>> {
        return Repository.extensionApi.episodeDetail(episodeId)
                .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Builds a request body with a single key, episodeId, holding the id, so episode 12 sends
     * episodeId = 12; the payload is typed Any, leaving callers only the HttpResult envelope to
     * inspect.
     */
    fun triggerVideoPlay(episodeId: Int): Observable<HttpResult<Any>> {
        return Repository.extensionApi.episodePlay(JsonBody.Builder()
                .add("episodeId", episodeId)
                .build())
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * Categories are paged with the same current/pageSize pair as the book lists.
     */
    fun getPicbookCategoryList(current: Int, pageSize: Int): Observable<HttpResult<BasePageListResponse<PicbookCategoryBean>>> {
        return Repository.extensionApi.picbookCategoryList(current, pageSize)
                .compose(RxSchedulerHelper.io_main())
    }


    fun getPicbookPageList(current: Int, pageSize: Int, typeId: Int): Observable<HttpResult<BasePageListResponse<PicbookDetailBean>>> {
        return Repository.extensionApi.picbookPageList(current, pageSize, typeId)
                .compose(RxSchedulerHelper.io_main())
    }


    fun getPicbookHistoryList(): Observable<HttpResult<List<PicbookDetailBean>>> {
        return Repository.extensionApi.picbookHistoryList()
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * Full Inst picture-book list; getPicbookInstPageList below returns the same kind of item page
     * by page.
     */
    fun getPicbookInstList(): Observable<HttpResult<List<PicbookDetailBean>>> {
        return Repository.extensionApi.picbookInstList()
                .compose(RxSchedulerHelper.io_main())
    }

    fun getPicbookInstPageList(current: Int, pageSize: Int): Observable<HttpResult<BasePageListResponse<PicbookDetailBean>>> {
        return Repository.extensionApi.picbookInstPageList(current, pageSize)
                .compose(RxSchedulerHelper.io_main())
    }


    /**
     * 我的作品列表查询
     */
    fun getMyWorksPageList(current: Int, pageSize: Int = Constant.DEFAULT_PAGESIZE): Observable<HttpResult<BasePageListResponse<MyworkPicbookBean>>> {
        // When pageSize is omitted, Constant.DEFAULT_PAGESIZE is sent; the request goes to
        // myReportPageList on the API.
        return Repository.extensionApi.myReportPageList(current, pageSize)
                .compose(RxSchedulerHelper.io_main());
    }
}
