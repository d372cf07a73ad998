/*
 * Declares the Retrofit endpoints of the study module. They cover lesson calendars and schedules,
 * study and review content, daily, lesson and phase tasks, class lists, study reports and
 * listen-activity state, plus three POST uploads. Each method returns an RxJava Observable of the
 * server's HttpResult wrapper with no scheduling applied. StudyModel adds io_main to the calls it
 * wraps, and the uploads take a prebuilt RequestBody. Query values are sent under the exact key
 * strings given, so renaming a Kotlin parameter leaves the request unchanged, but editing a key
 * string changes it.
 */
package com.telrilio.parent.module.study.model

import com.telrilio.parent.module.common.bean.CheckInfo
import com.telrilio.parent.module.common.bean.CoursePlan
import com.telrilio.parent.module.common.bean.DailyTaskResult
import com.telrilio.parent.module.media.bean.MediaStudyEntity
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.study.bean.CourseCheckIn
import com.telrilio.parent.module.study.bean.CourseDate
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.LessonTask
import com.telrilio.parent.module.study.bean.ListenStudyEventResult
import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.module.study.bean.StudentStudyReport
import com.telrilio.parent.module.study.bean.TaskSummary
import com.melmemex.http.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * StudyModel obtains its instance from HttpClient.createService and shares that one instance.
 */
interface StudyApi {
    //课程日历
    @GET("inst/class/lesson/calendar")
    fun getCalenderStatus(@Query("gmtEstimatedStartStartSec") startTime: Long, @Query("gmtEstimatedStartEndSec") endTime: Long): Observable<HttpResult<CourseDate>>

    //获取课程学习内容
    @GET("course/lesson/listByStudy")
    fun getStudyContent(@Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<List<MediaStudyEntity>>>

    //课程历史回顾内容
    @GET("course/lesson/getByReview")
    fun getReviewContent(@Query("courseLessonId") courseLessonId: Int, @Query("formalLessonType") formalLessonType: String, @Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<MediaStudyEntity>>

    //获取每日任务
    @GET("daily/task/getSchedule")
    fun getTaskSummary(@Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<TaskSummary>>

    /**
     * This no-argument getCoursePlan reads home/getInstClassLesson and yields a single CoursePlan.
     * The overload taking a start and end time reads inst/class/lesson/schedule and yields a list,
     * so the argument count decides which endpoint is hit.
     */
    @GET("home/getInstClassLesson")
    fun getCoursePlan(): Observable<HttpResult<CoursePlan>>

    /**
     * Reads home/lessonTask and yields a CheckInfo. This is a different type from the
     * CourseCheckIn lists returned by the per-class lesson/task calls.
     */
    @GET("home/lessonTask")
    fun getCheckInData(): Observable<HttpResult<CheckInfo>>

    /**
     * Reads home/phaseTask as one MonthTest, whereas getMonthTestListByClass returns a list of the
     * same type for a given class id.
     */
    @GET("home/phaseTask")
    fun getMonthTestData(): Observable<HttpResult<MonthTest>>

    /**
     * Reads home/dailyTask with no arguments, while the per-course daily task calls take an
     * instStudentCourseId instead.
     */
    @GET("home/dailyTask")
    fun getDailyTask(): Observable<HttpResult<DailyTaskResult>>

    /**
     * 获取周考/月考信息
     * @param classId * {@link InstClass#id }
     */
    @GET("phase/task/list")
    fun getMonthTestListByClass(@Query("instClassId") classId: Int): Observable<HttpResult<ArrayList<MonthTest>>>

    /**
     * 每日任务列表
     * @param instStudentCourseId * {@link InstClass#instStudentCourseId }
     */
    @GET("daily/task/listByInstStudentCourseId")
    fun getLessonTaskByClass(@Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<ArrayList<LessonTask>>>

    /**
     * 获取课后练习产品化信息
     * @param instStudentCourseId * {@link InstClass#instStudentCourseId }
     */
    @GET("lesson/task/listByInstStudentCourseId")
    fun getCourseCheckInByClass(@Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<ArrayList<CourseCheckIn>>>

    /**
     * 获取课后练习班报告
     * @param instStudentCourseId * {@link InstClass#instStudentCourseId }
     */
    @GET("lesson/task/listReport")
    fun getCourseReportByClass(@Query("instStudentCourseId") instStudentCourseId: Int): Observable<HttpResult<ArrayList<CourseCheckIn>>>

    /**
     * 获取孩子的全部班级
     */
    @GET("inst/student/course/listByChild")
    fun getAllClasses(): Observable<HttpResult<ArrayList<InstClass>>>

    /**
     * 获取课程安排
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    @GET("inst/class/lesson/schedule")
    fun getCoursePlan(@Query("gmtEstimatedStartStartSec") startTime: Long, @Query("gmtEstimatedStartEndSec") endTime: Long): Observable<HttpResult<java.util.ArrayList<CoursePlan>>>

    /**
     * 已排课班列表
     */
    @GET("inst/class/list-started")
    fun getStartedClasses(): Observable<HttpResult<ArrayList<ClassInfo>>>

    /**
     * 提交学习观看记录
     */
    @POST("inst/student/watch/upload")
    fun submitVideoWatched(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    /**
     * 提交学习时间统计
     */
    @POST("inst/student/study/record/upload")
    fun submitStudyTime(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    /**
     * 获取学习时间统计报告
     */
    @GET("inst/student/study/report")
    fun getStudentStudyReport(): Observable<HttpResult<StudentStudyReport>>

    /**
     * 获取倾听计划进度
     */
    @GET("activity/listen/get-state")
    fun getListenEventState(): Observable<HttpResult<ListenStudyEventResult>>


    /**
     * 今日任务目标完成
     */
    @POST("inst/class/listenWatchTask/completed")
    fun submitTodayTaskFinish(@Body requestBody: RequestBody): Observable<HttpResult<Any>>
}
