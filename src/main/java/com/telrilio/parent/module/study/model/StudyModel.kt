/*
 * Wraps selected StudyApi calls so callers can pass plain typed values. The upload methods build a
 * JSON RequestBody with JsonBody.Builder, and each result gets RxSchedulerHelper.io_main() before
 * being returned.
 */
package com.telrilio.parent.module.study.model

import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.study.bean.ListenStudyEventResult
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper
import io.reactivex.Observable

object StudyModel {
    /**
     * Created once, when StudyModel is first accessed, and shared by every method here. Callers
     * can also use it directly for calls that have no wrapper.
     */
    val studyApi: StudyApi = HttpClient.getInstance().createService(StudyApi::class.java)

    /**
     * courseMaterialId has a default but comes before studyDuration, so a caller that omits it
     * must pass studyDuration by name. The null default is handed to JsonBody as is.
     */
    fun submitStudyTime(instStudentCourseId: Int, courseLessonId: Int, formalLessonType: String, courseMaterialId: Int? = null, studyDuration: Int): Observable<HttpResult<Any>> {
        return studyApi.submitStudyTime(JsonBody.Builder()
                .add("instStudentCourseId", instStudentCourseId)
                .add("courseLessonId", courseLessonId)
                .add("formalLessonType", formalLessonType)
                .add("courseMaterialId", courseMaterialId)
                .add("studyDuration", studyDuration)
                .build())
                .compose(RxSchedulerHelper.io_main())
    }

    fun submitVideoWatched(instStudentCourseId: Int, courseLessonId: Int, formalLessonType: String, courseMaterialId: Int): Observable<HttpResult<Any>> {
        return studyApi.submitVideoWatched(JsonBody.Builder()
                .add("instStudentCourseId", instStudentCourseId)
                .add("courseLessonId", courseLessonId)
                .add("formalLessonType", formalLessonType)
                .add("courseMaterialId", courseMaterialId)
                .build())
                .compose(RxSchedulerHelper.io_main())
    }

    fun submitTodayTaskFinish(instStudentCourseId: Int): Observable<HttpResult<Any>> {
        return studyApi.submitTodayTaskFinish(JsonBody.Builder()
                .add("instStudentCourseId", instStudentCourseId)
                .build())
                .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Sends no body; it only adds the scheduling.
     */
    fun getListenEventState(): Observable<HttpResult<ListenStudyEventResult>> {
        return studyApi.getListenEventState()
                .compose(RxSchedulerHelper.io_main())
    }
}
