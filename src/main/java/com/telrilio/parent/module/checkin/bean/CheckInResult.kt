package com.telrilio.parent.module.checkin.bean

/**
 * 打卡结果: 月测是否全部完成、能否领取金币。
 */
data class CheckInResult(
    val isCompleted: Boolean = false,
    val canReceiveCoin: Boolean = false
)
