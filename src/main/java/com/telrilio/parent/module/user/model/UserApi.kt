/*
 * Declares the Retrofit endpoints for login, captcha and password reset, profile editing, child
 * selection, teacher messages and avatar frames. Each method returns an RxJava Observable wrapping
 * an HttpResult whose payload is the endpoint's response type, and request bodies come in as
 * prebuilt RequestBody objects. The avatar frame paths start with a slash, so Retrofit resolves
 * them against the host root rather than appending them to the base URL's path.
 */
package com.telrilio.parent.module.user.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.module.common.bean.StudyLetterResult
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.bean.HeadwearBean
import com.telrilio.parent.module.user.bean.UserEntity
import com.melmemex.http.HttpResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {
    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("user/login/send/captcha")
    fun sendCode(@Body body: RequestBody): Observable<HttpResult<Any>>

    /**
     * Profile edits are posted to the inst/student/save path rather than to a user path.
     */
    @POST("inst/student/save")
    fun modifyUserProfile(@Body body: RequestBody): Observable<HttpResult<Any>>

    @POST("user/logout")
    fun logout(): Observable<HttpResult<Any>>

    @POST("user/loginByPassword")
    fun loginByPassword(@Body body: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("user/resetPassword/send/captcha")
    fun sendResetpassowrdCode(@Body body: RequestBody): Observable<HttpResult<Any>>

    @POST("user/resetPassword/check/captcha")
    fun vertifyResetpasswordCode(@Body body: RequestBody): Observable<HttpResult<Any>>

    @POST("user/resetPassword")
    fun resetPassword(@Body body: RequestBody): Observable<HttpResult<Any>>

    @GET("user/children")
    fun getChildrenList(): Observable<HttpResult<ArrayList<Child>>>

    /**
     * Like both login calls, selecting a child answers with a UserEntity.
     */
    @POST("user/child/select")
    fun selectChild(@Body body: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("user/child/completedTaskGuide")
    fun uploadTodayTaskFinish(): Observable<HttpResult<Any>>

    @GET("inst/teacher/msg/unreadCount")
    fun getStudyLetterUnread(): Observable<HttpResult<Int>>

    /**
     * size is the page length and current the page number; the avatar frame list below takes the
     * same pair.
     */
    @GET("inst/teacher/msg/listPage")
    fun getStudyLetterList(@Query("size") size: Int,@Query("current") current: Int): Observable<HttpResult<StudyLetterResult>>

    @GET("user/child")
    fun getCurrentChildInfo(): Observable<HttpResult<Child>>


    /**
     * 佩戴头像框
     */
    @POST("/avatar/frame/use")
    fun headwearOn(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    /**
     * 取消佩戴头像框
     */
    @POST("/avatar/frame/take-down")
    fun headwearOff(): Observable<HttpResult<Any>>
    /**
     * 获取我的头像框列表
     */
    @GET("/avatar/frame/my-page")
    fun getMyHeadwears(@Query("size") size: Int, @Query("current") current: Int): Observable<HttpResult<BasePageListResponse<HeadwearBean>>>

}
