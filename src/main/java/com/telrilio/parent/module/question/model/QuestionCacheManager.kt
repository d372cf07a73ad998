package com.telrilio.parent.module.question.model

import com.telrilio.parent.module.question.bean.QuestionEntity
import com.tencent.mmkv.MMKV

/**
 * Keeps a single last-question entry in the "question_cache" MMKV instance, and each save
 * overwrites it.
 */
object QuestionCacheManager {
    const val MMKVID_QUESTIONCACHE ="question_cache"
    const val MMKVKEY_LASTQUESTION= "lastquestion"

    fun saveLastQuestion(questionEntity: QuestionEntity){
        val kv=MMKV.mmkvWithID(MMKVID_QUESTIONCACHE)
        kv.encode(MMKVKEY_LASTQUESTION,questionEntity)
    }

    fun getLastLearnQuestion():QuestionEntity?{
       // Returns null when nothing has been saved yet.
       return MMKV.mmkvWithID(MMKVID_QUESTIONCACHE).decodeParcelable(MMKVKEY_LASTQUESTION,QuestionEntity::class.java)
    }

    fun clear(){
        // clearAll wipes every key in this MMKV id, not just the last question.
        MMKV.mmkvWithID(MMKVID_QUESTIONCACHE).clearAll()
    }
}
