/*
 * Keeps one played flag per intro type in its own MMKV store; a null type is mapped to the empty
 * key, so every null type shares a single flag.
 */
package com.telrilio.parent.module.common

import com.tencent.mmkv.MMKV

/**
 * 记录哪些引导动画已经播放过。
 */
object IntroPreferencesManager {
    private const val MMKVID_INTRO = "intro_displayed"

    fun isDisplayed(type: String?): Boolean =
        MMKV.mmkvWithID(MMKVID_INTRO).decodeBool(type ?: "", false)

    fun setDisplayed(type: String?) {
        MMKV.mmkvWithID(MMKVID_INTRO).encode(type ?: "", true)
    }

    /**
     * Wipes every flag in this store, so all intros count as not yet played.
     */
    fun clear() {
        MMKV.mmkvWithID(MMKVID_INTRO).clearAll()
    }
}
