package com.telrilio.parent.module.media.bean

/**
 * 课后复习-课时视音频资源数据
 */
data class MediaStudyEntity(
        //course
        val courseId: Int,
        val courseName: String,
        val courseCoverUrl: String,
        //lesson
        /**
         * 课时id
         */
        val courseLessonId: Int,
        /**
         *  课时名称
         */
        val courseLessonName: String,
        /**
         * 课节类型 [LessonType]
         */
        val formalLessonType: String,
        val formalLessonTypeText: String,
        /**
         * 学习时长
         */
        val studyDuration: Int,
        /**
         * 音频数据
         */
        val coursewareAudio: ResourceAudioEntity?,
        /**
         * 视频数据
         */
        val courseLessonVideoList: List<ResourceVideoEntity>?,
        /**
         * 课堂录音数据
         */
        val instClassLessonAudioList: List<StudentClassRecord>?
)
