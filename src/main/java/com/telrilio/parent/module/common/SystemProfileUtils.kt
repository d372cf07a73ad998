/*
 * Stores local profile values in the MMKV instance named system_profile: question types whose
 * intro was heard, the last login data, the last chosen child id and a last class task per child.
 * Every call opens the instance by its id, and clear wipes all of these at once.
 */
package com.telrilio.parent.module.common

import android.text.TextUtils
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.user.bean.LoginCache
import com.tencent.mmkv.MMKV
import java.util.HashSet

/**
 * 管理客户端一些需要本地保存的用户信息
 */
object SystemProfileUtils {

    private const val MMKVID_SYSTEM_PROFILE = "system_profile"

    private const val MMKVKEY_QUESTION_ANSWER = "question_answer"

    private const val MMKVKEY_LAST_LOGIN_DATA = "last_login_data"

    private const val MMKVKEY_LAST_LOGIN_CHILDID = "last_login_childid"

    private const val MMKVKEY_AUDIO_STUDY_TIME = "audio_study_time"

    private const val MMKVKEY_LAST_CLASS_TASK = "last_class_task"


    fun saveQuestionIntro(questionType: String?) {
        val questionIntroSet = getListenQuestionIntroSet()
        // Null, empty and already stored types are skipped; otherwise the whole set is written
        // back.
        if (!TextUtils.isEmpty(questionType) && !questionIntroSet.contains(questionType)) {
            questionIntroSet.add(questionType!!)
            MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).encode(MMKVKEY_QUESTION_ANSWER, questionIntroSet)
        }
    }

    fun hadListenIntro(questionType: String?): Boolean {
        return getListenQuestionIntroSet().contains(questionType)
    }

    private fun getListenQuestionIntroSet(): HashSet<String> {
        // Copies the stored set into a new HashSet, starting from an empty set when the key is
        // missing, so callers add to their own copy until encode writes it.
        return HashSet(MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).decodeStringSet(MMKVKEY_QUESTION_ANSWER, HashSet())!!)
    }


    fun clear() {
        MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).clear()
    }

    /**
     * 保存上一次有效的登陆信息
     */
    fun saveLastLoginData(mobile: String?, password: String? = null) {
        MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).encode(MMKVKEY_LAST_LOGIN_DATA, LoginCache(mobile, password))
    }

    /**
     * 获取上一次有效的登陆信息
     */
    fun getLastLoginData(): LoginCache? {
        return MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).decodeParcelable(MMKVKEY_LAST_LOGIN_DATA, LoginCache::class.java)
    }

    /**
     * 保存上次登陆时选中的孩子id
     */
    fun saveLastChildId(childId: Int) {
        MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).encode(MMKVKEY_LAST_LOGIN_CHILDID, childId)
    }

    fun getLastChildId(): Int {
        // Returns 0 when no id was saved.
        return MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).decodeInt(MMKVKEY_LAST_LOGIN_CHILDID)
    }

    /**
     * 保存当前孩子最后一次点击的学习任务
     */
    fun saveLastClassTask(instClass: InstClass?) {
        // The key carries the current child id, e.g. last_class_task_12 for child 12, so each
        // child keeps its own task and reads must happen while the same child is current.
        MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).encode(MMKVKEY_LAST_CLASS_TASK + "_" + UserManager.getCurrentChildId(), instClass)
    }

    fun getLastClassTask(): InstClass? {
        return MMKV.mmkvWithID(MMKVID_SYSTEM_PROFILE).decodeParcelable(MMKVKEY_LAST_CLASS_TASK + "_" + UserManager.getCurrentChildId(), InstClass::class.java)
    }

}
