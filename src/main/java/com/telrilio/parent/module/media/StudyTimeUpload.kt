/*
 * Reports how long a lesson was studied by sending the course, lesson, lesson type, optional
 * material id and seconds through StudyModel.submitStudyTime. It then posts a StudyTimeUpdateEvent
 * on the default EventBus.
 */
package com.telrilio.parent.module.media

import com.telrilio.parent.event.StudyTimeUpdateEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.study.model.StudyModel
import org.greenrobot.eventbus.EventBus

// 上报学习时长
fun submitStudyTime(
    instStudentCourseId: Int, courseLessonId: Int,
    formalLessonType: String, courseMaterialId: Int? = null, timesSecond: Int,
) {
    StudyModel.submitStudyTime(
        instStudentCourseId,
        courseLessonId,
        formalLessonType,
        courseMaterialId,
        timesSecond
    ).subscribe(object : BaseSubscriber<Any>() {
        // The event is posted only on success. A failure goes to BaseSubscriber's own handling and
        // sends no event.
        override fun onSuccess(t: Any?) {
            EventBus.getDefault().post(StudyTimeUpdateEvent())
        }

        override fun onFail(throwable: Throwable?) {
            super.onFail(throwable)
        }
    })
}
