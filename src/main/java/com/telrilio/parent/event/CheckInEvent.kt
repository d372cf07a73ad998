package com.telrilio.parent.event

import com.telrilio.parent.module.checkin.bean.CheckInResult

/**
 * 打卡结束, 带打卡结果。
 */
class CheckInEvent(val checkInResult: CheckInResult?)
