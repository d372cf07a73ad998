/*
 * Builds check-in requests on top of Repository.checkInApi. Submission runs through three chained
 * doCheckIn overloads: the CheckInTask one unpacks the task, the ResourceVideoEntity one unpacks
 * the video's ids and key, and the id-based one builds the JSON body and calls the API. Both fetch
 * and submit take the phase and its start and end seconds from the InstClass when the MonthTest is
 * the current task, and from the MonthTest otherwise.
 */
package com.telrilio.parent.module.checkin.model

import com.telrilio.parent.module.checkin.bean.CheckInResult
import com.telrilio.parent.module.checkin.bean.CheckInEntity
import com.telrilio.parent.module.checkin.bean.CheckInTask
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.FileInfo
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper

import io.reactivex.Observable

import java.util.ArrayList

object CheckInModel {

    /**
     * Only instStudentCourseId always comes from instClass. For example, with isCurrentTask false
     * the phase and both second values are all read from monthTest. Unlike doCheckIn, this
     * Observable is returned without composing RxSchedulerHelper.io_main().
     */
    fun getCheckInData(instClass: InstClass,monthTest: MonthTest):Observable<HttpResult<ArrayList<CheckInEntity>>>{
        return Repository.checkInApi.getCheckInData(
                instClass.instStudentCourseId
                ,if (monthTest.isCurrentTask)instClass.phase else monthTest.phase
                ,if (monthTest.isCurrentTask)instClass.gmtPhaseStartSec else monthTest.gmtPhaseStartSec
                ,if (monthTest.isCurrentTask)instClass.gmtPhaseEndSec else monthTest.gmtPhaseEndSec)
    }

    /**
     * Every argument comes from the task: recordFileInfo becomes the recorded video and
     * outputFileInfo the synthesized one.
     */
    fun doCheckIn(checkInTask: CheckInTask):Observable<HttpResult<CheckInResult>>{
        return doCheckIn(checkInTask.resourceVideoEntity
                ,checkInTask.monthTest
                ,checkInTask.instClass
                ,checkInTask.recordFileInfo
                ,checkInTask.outputFileInfo)
    }

    /**
     * 打卡提交
     * @param recordUploadResult 录制视频fileKey
     * @param outputUploadResult 合成之后的fileKey
     */
    fun doCheckIn(resourceVideoEntity: ResourceVideoEntity
                  , monthTest:MonthTest?
                  , instClass:InstClass?
                  , recordUploadResult:FileInfo?=null
                  , outputUploadResult:FileInfo?=null)
            : Observable<HttpResult<CheckInResult>> {
        // In this call instClass comes before monthTest, matching the id-based overload's
        // parameter order rather than this one's.
        return doCheckIn(resourceVideoEntity.instClassId
                ,resourceVideoEntity.courseLessonId
                ,resourceVideoEntity.courseMaterialId
                ,resourceVideoEntity.videoKey
        ,recordUploadResult
        ,outputUploadResult
                ,instClass
                ,monthTest
        )
    }

    /**
     * monthTest and instClass may both be null. A null monthTest fails the isCurrentTask == true
     * test, so the phase and both second values are read through monthTest?. and come out null.
     */
    fun doCheckIn(instClassId: Int?
                  , courseLessonId: Int?
                  , courseMaterialId: Int
                  , originalVideoKey: String?
                  , recordUploadResult:FileInfo?=null
                  , outputUploadResult:FileInfo?=null
                  , instClass:InstClass?
                  , monthTest:MonthTest?
                  ): Observable<HttpResult<CheckInResult>> {
        // Each FileInfo contributes only its fileKey, which is null when that upload result is
        // absent. The result is composed with RxSchedulerHelper.io_main() before being returned.
        return Repository.checkInApi.doCheckIn(JsonBody.Builder()
                .add("instClassId", instClassId)
                .add("phase", if (monthTest?.isCurrentTask == true) instClass?.phase else monthTest?.phase)
                .add("gmtPhaseStartSec", if (monthTest?.isCurrentTask == true) instClass?.gmtPhaseStartSec else monthTest?.gmtPhaseStartSec)
                .add("gmtPhaseEndSec", if (monthTest?.isCurrentTask == true) instClass?.gmtPhaseEndSec else monthTest?.gmtPhaseEndSec)
                .add("courseLessonId", courseLessonId)
                .add("courseMaterialId", courseMaterialId)
                .add("originalVideoKey", originalVideoKey)//资源的videoKey
                .add("recordedVideoKey", recordUploadResult?.fileKey)
                .add("synthesizedVideoKey", outputUploadResult?.fileKey)
                .build()).compose(RxSchedulerHelper.io_main())
    }

}
