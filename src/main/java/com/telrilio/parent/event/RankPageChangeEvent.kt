package com.telrilio.parent.event

import com.telrilio.parent.module.rank.bean.RankType

/*
 * 滚动页面触发EventBus刷新
 * */
class RankPageChangeEvent(val rankType: RankType)
