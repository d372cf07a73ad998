package com.telrilio.parent.event

/**
 * 关闭顶部消息条。
 */
class DismissTopMessageEvent
