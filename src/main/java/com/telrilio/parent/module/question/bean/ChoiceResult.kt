package com.telrilio.parent.module.question.bean

/**
 * 选择题的一次作答。
 */
class ChoiceResult(courseLessonTopicId: Int, correct: Boolean) :
    AnswerResult(answerType = "choice", courseLessonTopicId = courseLessonTopicId, correctFlag = correct)
