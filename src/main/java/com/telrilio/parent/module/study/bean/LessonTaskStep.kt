/*
 * Holds one lesson task step; listenCompletedFlag is true unless the caller passes another value.
 */
package com.telrilio.parent.module.study.bean

data class LessonTaskStep(
    val name: String?,
    val type: String,
    val status: String?,
    val statusText: String?,
    var listenCompletedFlag: Boolean? = true
)
