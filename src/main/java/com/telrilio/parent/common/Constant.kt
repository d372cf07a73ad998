/*
 * App-wide constants: the page size for paged requests, the idle delay on answer pages, the
 * permissions needed to record a check-in video, and the builders for web page addresses.
 */
package com.telrilio.parent.common

import android.Manifest

object Constant {
    /** 分页请求每页条数 */
    const val DEFAULT_PAGESIZE = 20

    /** 答题页无操作多久(毫秒)后提示 */
    const val QUESTION_IDLE = 10_000L

    /**
     * RECORD_PERMISSION is a JvmField, so Java callers read the array as a plain static field
     * rather than through a getter.
     */
    object Permission {
        /** 录制打卡视频需要的权限 */
        @JvmField
        val RECORD_PERMISSION = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * H5 页面地址, 都在 MyApp.mWebUrl 之下(切换环境后随之改变)。以 token= 结尾的地址由调用方直接拼上 token。
     */
    object StaticHtml {
        /**
         * This is a getter, not a stored value, so every address below reads MyApp's mWebUrl again
         * on each access; after the environment switches, the next read already uses the new base.
         */
        private val web: String
            get() = MyApp.getInstance().mWebUrl

        /** 课程报告 */
        val COURSE_REPORTER: String
            get() = "$web/course-report"

        /** 听力挑战活动 */
        val STUDY_CHALLENGE: String
            get() = "$web/study-challenge?token="

        /** 个人学习报告 */
        val STUDENT_REPORT: String
            get() = "$web/student-report?token="

        /** 我的作品: 绘本跟读播放页 */
        fun MYWORK_PICBOOK_PLAY_URL(reportId: Int, childId: Int, token: String?, isApp: Boolean): String =
            "$web/picbook/mywork?reportId=$reportId&instStudentId=$childId&token=$token&isApp=$isApp"

        /** 我的作品: 绘本跟读分享页 */
        fun MYWORK_PICBOOK_SHARE_URL(reportId: Int, childId: Int, token: String?): String =
            "$web/picbook/mywork-share?reportId=$reportId&instStudentId=$childId&token=$token"

        /** 绘本跟读报告 */
        fun PICBOOK_FOLLOW_REPORT_URL(bookId: Int, childId: Int, token: String?, isApp: Boolean): String =
            "$web/picbook/follow-report?bookId=$bookId&instStudentId=$childId&token=$token&isApp=$isApp"
    }
}
