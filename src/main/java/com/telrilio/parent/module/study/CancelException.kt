package com.telrilio.parent.module.study

/**
 * 上传被取消。
 */
class CancelException : Exception("上传已取消")
