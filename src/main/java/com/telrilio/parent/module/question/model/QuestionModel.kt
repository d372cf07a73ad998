/*
 * Wraps QuestionApi calls so that callers get Observables already composed with
 * RxSchedulerHelper.io_main(). Uploading answers puts the two ids and the answer list into a map,
 * serializes it with Gson into a JsonBody, and sends it to either the completed or the quit
 * endpoint.
 */
package com.telrilio.parent.module.question.model

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.question.bean.AnswerResult
import com.telrilio.parent.module.question.bean.QuestionEntity
import com.telrilio.parent.module.question.bean.TaskSubmitResult
import com.telrilio.parent.utils.log.LogUtil
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper
import io.reactivex.Observable

object QuestionModel {

    fun getQuestionByCourseLessonId(courseLessonId:Int): Observable<HttpResult<QuestionEntity>> {
      return  questionApi.getQuestionByCourseLessonId(courseLessonId).compose(RxSchedulerHelper.io_main())
    }

    /**
     * 上传作答结果
     */
    fun uploadAnswers(instStudentCourseId: Int,courseLessonId:Int, answerResults: List<AnswerResult>,hasFinished: Boolean = true): Observable<HttpResult<TaskSubmitResult>> {
        val params = HashMap<String, Any?>()
        params["instStudentCourseId"] = instStudentCourseId
        params["courseLessonId"] = courseLessonId
        params["topicRecordList"] = answerResults
        Log.d("WQF", "upload hasFinished=${hasFinished}")
        // This label only feeds the log line below; the return expression checks hasFinished again
        // to pick the endpoint.
        val api = if (hasFinished) "complete" else "quit"
        LogUtil.d("uploadAnswers api=$api")
        return (if (hasFinished) questionApi.uploadComplete(JsonBody(GsonUtils.toJson(params))) else
            questionApi.uploadUnComplete(JsonBody(GsonUtils.toJson(params)))).compose(RxSchedulerHelper.io_main())
    }

    /**
     * HttpClient creates this once, when QuestionModel is first accessed; the functions above read
     * it only when they are called.
     */
    val questionApi: QuestionApi = HttpClient.getInstance().createService(QuestionApi::class.java)
}
