package com.telrilio.parent.event

import com.telrilio.parent.module.question.bean.QuestionEntity

/**
 * 课程资源下载结束: 成功时带题目, 失败时 questionEntity 为空、throwable 为原因。
 */
class ResourceDownloadedEvent(val questionEntity: QuestionEntity?, val throwable: Throwable? = null)
