/*
 * Retrofit interface for two shared endpoints, the latest app version and a Qiniu upload token;
 * each method returns an RxJava Observable, so no request is sent until that Observable is
 * subscribed.
 */
package com.telrilio.parent.module.common.model

import com.telrilio.parent.module.common.bean.AppVersion
import com.telrilio.parent.module.common.bean.QiNiuToken
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface CommonApi {
    /**
     * 最新版本, 与 UpdatePlugin 检查更新用的是同一个接口。
     */
    @GET("app/version/getLatest")
    fun getAppVertion(): Observable<HttpResult<AppVersion>>

    /**
     * 七牛上传凭证: uploadType 为文件用途(如 inst_student_avatar), 返回 token 和上传后的 fileKey。
     */
    @GET("common/qiniu/token")
    fun getQiNiuToken(@Query("uploadType") uploadType: String, @Query("fileName") fileName: String): Observable<HttpResult<QiNiuToken>>
}
