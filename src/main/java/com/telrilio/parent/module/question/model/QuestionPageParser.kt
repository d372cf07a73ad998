/*
 * Maps a topic package's type string to the fragment that shows it, and passes the package, its
 * page index and the last-page flag to that fragment as arguments.
 */
package com.telrilio.parent.module.question.model

import android.os.Bundle
import com.telrilio.parent.module.question.BaseQuestionFragment
import com.telrilio.parent.module.question.JudgeQuestionFragment
import com.telrilio.parent.module.question.VoiceQuestionFragment
import com.telrilio.parent.module.question.bean.CourseLessonTopicPackage
import com.telrilio.parent.module.study.ChoiceAudioFragment
import com.telrilio.parent.module.study.ChoicePictureFragment

/**
 * For example, type "voice" at index 2 gives a VoiceQuestionFragment whose question_index is 2 and
 * whose last_page is false.
 */
fun getFragment(pagePackage: CourseLessonTopicPackage, index: Int, isLastPage: Boolean = false): BaseQuestionFragment? = when (pagePackage.type) {
    "image_select_audio" -> ChoiceAudioFragment()
    "audio_select_image" -> ChoicePictureFragment()
    "true_or_false" -> JudgeQuestionFragment()
    "voice" -> VoiceQuestionFragment()
    else -> null
}.apply {
    val args = Bundle().apply {
        putParcelable("entity_bundle", pagePackage)
        putInt("question_index", index)
        putBoolean("last_page", isLastPage)
    }
    // For an unknown type the Bundle is still built, but the safe call drops it and the function
    // returns null.
    this?.arguments = args
}
