package com.telrilio.parent.module.common.bean

/**
 * 七牛上传凭证和上传后文件的 key。
 */
data class QiNiuToken(val token: String?, val fileKey: String?)
