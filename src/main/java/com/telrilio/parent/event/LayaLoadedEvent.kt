package com.telrilio.parent.event

/**
 * 游戏页(Laya)加载结束, isSuccess 为是否加载成功。
 */
class LayaLoadedEvent(val isSuccess: Boolean)
