/*
 * Pairs the daily-task and check-info HTTP results so both can be passed on as one value.
 */
package com.telrilio.parent.module.common.bean

import com.melmemex.http.HttpResult

class ConbinedIndexResult(
    dailyTaskResult: HttpResult<DailyTaskResult>,
    checkInfoResult: HttpResult<CheckInfo>
) {
    val dailyTaskResult = dailyTaskResult
    val checkInfoResult = checkInfoResult
}
