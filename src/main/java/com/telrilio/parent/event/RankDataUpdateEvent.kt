/*
 * top3Datas defaults to null, so it can be sent with only a rank type.
 */
package com.telrilio.parent.event

import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankType

class RankDataUpdateEvent(val rankType: RankType, val top3Datas: List<RankInfo>? = null)
