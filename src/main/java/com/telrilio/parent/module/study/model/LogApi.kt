/*
 * Declares the Retrofit endpoint that fetches a log-service STS token, returned as an RxJava
 * Observable of HttpResult.
 */
package com.telrilio.parent.module.study.model

import com.telrilio.parent.utils.log.AliYunLogSTSBean
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET

interface LogApi {
    //    获取阿里云日志服务的 STS Token
    @GET("aliyun/logger/getToken")
    fun getAliYunStsToken(): Observable<HttpResult<AliYunLogSTSBean>>
}
