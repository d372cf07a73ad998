/*
 * Used as a retryWhen handler: each upstream error bumps retryCount, and while it stays within
 * maxRetries a timer fires after retryDelayMillis to resubscribe. Past that, the error is passed
 * on. With maxRetries 3, errors one to three are retried and the fourth fails. The count is never
 * reset, so a reused instance keeps counting.
 */
package com.telrilio.parent.module.media

import android.util.Log

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class RetryWithDelay(maxRetries: Int, retryDelayMillis: Int) : Function<Observable<out Throwable>, Observable<*>> {
    private var maxRetries = 0
    // 当前已重试次数
    private var retryCount = 0
    // 重试等待的时长
    private var retryDelayMillis = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap { throwable: Throwable ->
            if (++retryCount <= maxRetries) {
                // 当该异常发生时，对异常进行拦截，并发射出一个新的 Observable，这样就可以让原始的 Observable 重新订阅并发射数据
                Log.d("WQF", "get error, it will try after " + retryDelayMillis
                        + " millisecond, retry count " + retryCount);
                // The timer's emission is what causes the source to be resubscribed.
                return@flatMap Observable.timer(retryDelayMillis.toLong(),
                        TimeUnit.MILLISECONDS)
            }
            // Re-emitting the original throwable ends the retries with the real cause.
            return@flatMap Observable.error<Any>(throwable)
        }
    }

    init {
        this.maxRetries = maxRetries
        this.retryDelayMillis = retryDelayMillis
    }
}
