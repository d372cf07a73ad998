package com.telrilio.parent.module.question.model

import com.telrilio.parent.module.question.bean.QuestionEntity
import com.telrilio.parent.common.AppStorageHelper
import com.telrilio.parent.module.question.Downloader
import com.telrilio.parent.module.question.MyDownloadListener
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

    /**
     * The lesson whose materials getFileWithBunch downloads next.
     */
    private var cachedQuestionEntity: QuestionEntity? = null

    fun cacheQuestionEntity(questionEntity: QuestionEntity) {
        cachedQuestionEntity = questionEntity
    }

    /**
     * Downloads every material of the cached lesson into the course resource folder; the listener
     * hears the progress of the whole bunch.
     */
    fun getFileWithBunch(listener: MyDownloadListener) {
        val entity = cachedQuestionEntity ?: return
        Downloader.get().startDownBunch(entity, AppStorageHelper.getCourseQuestionResFile(), listener)
    }

    fun clear(){
        // clearAll wipes every key in this MMKV id, not just the last question.
        MMKV.mmkvWithID(MMKVID_QUESTIONCACHE).clearAll()
    }
}
