/*
 * Declares the Retrofit endpoints for check-in. They fetch a course phase's tasks, submit a
 * check-in as a raw request body, and list classes, each returned as an RxJava Observable of
 * HttpResult.
 */
package com.telrilio.parent.module.checkin.model

import com.telrilio.parent.module.checkin.bean.CheckInEntity
import com.telrilio.parent.module.checkin.bean.CheckInResult
import com.telrilio.parent.module.study.bean.InstClass
import com.melmemex.http.HttpResult

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The Kotlin parameter phrase is sent as the query key phase. The phase window goes alongside
 * instStudentCourseId as start and end seconds.
 */
interface CheckInApi {

    //获取打卡任务
    @GET("phase/task/content")
    fun getCheckInData(
            @Query("instStudentCourseId") instStudentCourseId: Int,
            @Query("phase") phrase: Int,
            @Query("gmtPhaseStartSec") gmtPhaseStartSec: Long,
            @Query("gmtPhaseEndSec") gmtPhaseEndSec: Long
    ): Observable<HttpResult<ArrayList<CheckInEntity>>>

    //上传之后调用
    @POST("inst/student/video/upload")
    fun doCheckIn(@Body requestBody: RequestBody): Observable<HttpResult<CheckInResult>>

    //班级列表
    @GET("inst/class/listByPhaseTask")
    fun getCheckInClass(): Observable<HttpResult<ArrayList<InstClass>>>

}
