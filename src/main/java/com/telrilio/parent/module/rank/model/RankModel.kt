/*
 * Wraps the RankApi calls and composes each Observable with RxSchedulerHelper.io_main() before
 * handing it to callers. For the paged institution and country lists it fixes the page size to
 * Constant.DEFAULT_PAGESIZE, so callers only pass the page number.
 */
package com.telrilio.parent.module.rank.model

import com.telrilio.parent.common.Constant
import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankShareInfo
import com.melmemex.http.HttpResult
import com.melmemex.http.transformer.RxSchedulerHelper
import io.reactivex.Observable

object RankModel {

    /**
     * Created once, when the object is first accessed, from the shared HttpClient instance.
     */
    val rankApi: RankApi = HttpClient.getInstance().createService(RankApi::class.java)

    fun getRank4Class(instClassId: Int, rankTypeTime: String): Observable<HttpResult<List<RankInfo>>> =
        rankApi.getRankByClass(instClassId, rankTypeTime)
            .compose(RxSchedulerHelper.io_main())

    /**
     * The page argument becomes the current query. For example, page 2 requests the second block
     * of DEFAULT_PAGESIZE entries.
     */
    fun getRank4Campus(rankTypeTime: String, page: Int): Observable<HttpResult<List<RankInfo>>> =
        rankApi.getRankByCampus(rankTypeTime, page, Constant.DEFAULT_PAGESIZE)
            .compose(RxSchedulerHelper.io_main())

    fun getRank4All(rankTypeTime: String, page: Int): Observable<HttpResult<List<RankInfo>>> =
        rankApi.getRankByAll(rankTypeTime, page, Constant.DEFAULT_PAGESIZE)
            .compose(RxSchedulerHelper.io_main())

    fun getMyRank4Campus(rankTypeTime: String): Observable<HttpResult<RankInfo>> =
        rankApi.getMyRankByCampus(rankTypeTime)
            .compose(RxSchedulerHelper.io_main())

    fun getMyRank4All(rankTypeTime: String): Observable<HttpResult<RankInfo>> =
        rankApi.getMyRankByAll(rankTypeTime)
            .compose(RxSchedulerHelper.io_main())

    /**
     * Passing a null instClassId drops that query parameter, for area types that are not
     * class-scoped.
     */
    fun getRankShareInfo(areaType: String, timeType: String, instClassId: Int?): Observable<HttpResult<RankShareInfo>> =
        rankApi.getRankShareInfo(areaType, timeType, instClassId)
            .compose(RxSchedulerHelper.io_main())

}
