/*
 * Fetches check-in data and the daily task from Repository.studyApi, composing each request with
 * RxSchedulerHelper.io_main() so that callers get an Observable of HttpResult.
 */
package com.telrilio.parent.module.common.model

import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.CheckInfo
import com.telrilio.parent.module.common.bean.DailyTaskResult
import com.melmemex.http.HttpResult
import com.melmemex.http.transformer.RxSchedulerHelper

import io.reactivex.Observable

/**
 * A singleton that holds no state of its own; each call returns the Observable straight from
 * studyApi.
 */
object HomeModel {
    /**
     * 获取签到结果
     */
    fun getCheckInData(): Observable<HttpResult<CheckInfo>> =
        Repository.studyApi.getCheckInData().compose(RxSchedulerHelper.io_main())

    /**
     * 获取每日任务
     */
    fun getDailyTask(): Observable<HttpResult<DailyTaskResult>> =
        Repository.studyApi.getDailyTask().compose(RxSchedulerHelper.io_main())
}
