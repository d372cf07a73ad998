/*
 * Declares the Retrofit endpoints for a lesson's task questions. Each returns an Rx Observable of
 * HttpResult wrapping a response bean. GET calls pass ids as query parameters. POST calls take a
 * ready-made RequestBody, which QuestionModel builds by serializing a map to JSON.
 */
package com.telrilio.parent.module.question.model

import com.telrilio.parent.module.question.bean.CourseReport
import com.telrilio.parent.module.question.bean.QuestionEntity
import com.telrilio.parent.module.question.bean.TaskSubmitResult
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface QuestionApi {


    /**
     * 获取问题详细列表
     */
    @GET("lesson/task/getByCourseLessonId")
    fun getQuestionByCourseLessonId(@Query("courseLessonId") courseLessonId: Int): Observable<HttpResult<QuestionEntity>>

    /**
     * 回答问题列表答案
     */
    @POST("lesson/task/completed")
    fun uploadComplete(@Body requestBody: RequestBody): Observable<HttpResult<TaskSubmitResult>>

    /**
     * Takes the same body and returns the same result type as uploadComplete;
     * QuestionModel.uploadAnswers calls this one when hasFinished is false.
     */
    @POST("lesson/task/quit")
    fun uploadUnComplete(@Body requestBody: RequestBody): Observable<HttpResult<TaskSubmitResult>>

    @POST("lesson/task/topic/feedback")
    fun feedback(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    @GET("lesson/task/report")
    fun getReport(@Query("instStudentCourseId") instStudentCourseId: Int, @Query("courseLessonId") courseLessonId: Int): Observable<HttpResult<CourseReport>>


}
