package com.telrilio.parent.event

/**
 * 改变家长端有关头像的接口，刷新界面
 * */
class HeadwearChanged
