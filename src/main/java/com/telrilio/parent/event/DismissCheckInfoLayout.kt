package com.telrilio.parent.event

/**
 * 关闭打卡提示层。
 */
class DismissCheckInfoLayout
