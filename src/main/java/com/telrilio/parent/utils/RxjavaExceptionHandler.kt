/*
 * Replaces RxJava's global error handler, so a later call overwrites an earlier one. Only errors
 * raised after it runs are routed here.
 */
package com.telrilio.parent.utils

import com.telrilio.parent.utils.log.LogUtil
import io.reactivex.plugins.RxJavaPlugins

fun catchGlobalException() {
    //捕捉RxJava全局异常，仅记录日志
    RxJavaPlugins.setErrorHandler { throwable ->
        LogUtil.e("RxJava catch global exception", throwable)
    }
}
