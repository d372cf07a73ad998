/*
 * One page of StudyLetterEntity records, with the total, size, current and pages counts.
 */
package com.telrilio.parent.module.common.bean

import java.util.ArrayList

data class StudyLetterResult(
    val records: ArrayList<StudyLetterEntity>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
