/*
 * Wraps a single boolean, showFlag, as a listen study event result.
 */
package com.telrilio.parent.module.study.bean

data class  ListenStudyEventResult (
    val showFlag: Boolean
)
