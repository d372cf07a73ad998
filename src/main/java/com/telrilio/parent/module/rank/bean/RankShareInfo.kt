package com.telrilio.parent.module.rank.bean

/**
 * 排行榜分享图的内容: 超过的百分比、机构标语和官网。
 */
data class RankShareInfo(
    val exceedPercent: Int = 0,
    val slogan: String? = null,
    val instWebsiteUrl: String? = null
)
