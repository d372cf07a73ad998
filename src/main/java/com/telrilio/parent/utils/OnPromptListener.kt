/*
 * Prompt callbacks with empty defaults; implementers override only what they need.
 */
package com.telrilio.parent.utils

/**
 * 语音提示的回调, 各方法默认不做事。
 */
interface OnPromptListener {
    fun onPre() {}
    fun onBegin() {}
    fun onEnd() {}
    fun onCliclAction() {}
}
