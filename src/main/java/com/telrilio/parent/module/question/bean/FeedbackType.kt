package com.telrilio.parent.module.question.bean

//反馈类型
data class FeedbackType(val type: String,
                        var isChecked: Boolean = false)
