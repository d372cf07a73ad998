/*
 * Holds a parcelable lesson state: a mutable topic list plus a cursor, curIndex. Callers check
 * hasPre or hasNext before calling pre or next, which move the cursor and return the topic at the
 * new position.
 */
package com.telrilio.parent.module.question.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// Parcel 读写（CREATOR、writeToParcel）由 @Parcelize 生成
@Parcelize
data class QuestionEntity(
        var instStudentCourseId: Int,
        var courseLessonId: Int = 0,//默认为 0
        val courseLessonTopicList: MutableList<CourseLessonTopicPackage>,
        val courseMaterialList: MutableList<CourseMaterial>,
        var curIndex: Int = 0) : Parcelable {

    /**
     * 重置当前页索引及所有题目的作答记录
     */
    fun reset() {
        this.curIndex = 0
        courseLessonTopicList.forEach { it.reset() }
    }

    /**
     * 清除所有题目的作答记录
     */
    fun clearAnswers() {
        courseLessonTopicList.forEach { it.reset() }
    }

    fun hasPre() = if (courseLessonTopicList.isEmpty()) false else curIndex > 0
    fun hasNext() = if (courseLessonTopicList.isEmpty()) false else curIndex < (courseLessonTopicList.size - 1)
    fun curPage() = courseLessonTopicList[curIndex]
    /**
     * Decrements before indexing, so from curIndex 1 it returns topic 0; at curIndex 0 it throws.
     */
    fun pre() = courseLessonTopicList[(--curIndex)]
    fun next() = courseLessonTopicList[(++curIndex)]
    /**
     * With an empty list this stays false, since 0 never equals curIndex + 1 when curIndex is 0.
     */
    fun isLastPage() = courseLessonTopicList.size == (curIndex + 1)
}
