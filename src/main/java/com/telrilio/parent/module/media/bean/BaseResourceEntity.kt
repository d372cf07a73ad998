/*
 * Implementers must supply the url, duration and name; getType has a default implementation.
 */
package com.telrilio.parent.module.media.bean

/**
 * 课程资源(录音、视频): 地址、时长(毫秒)、名称和类型("听"/"看")。
 */
interface BaseResourceEntity {
    fun getUrl(): String?
    fun getDuration(): Long
    fun getName(): String?
    fun getType(): String = "\u770b"
}
