/*
 * Holds one game round's question image and audio URLs, correct and wrong image URLs, a
 * wrong-answer prompt audio URL, and an isFirst flag.
 */
package com.telrilio.parent.module.question.bean

data class GameSusliksEntity(
        val questionImageUrl : String,
        val questionAudioUrl : String,
        val correctImageUrl : String,
        val wrongImageUrls : List<String>,
        val wrongPromptAudioUrl : String,
        val isFirst : Boolean
)
