/*
 * Record of a watched episode with its ids, optional names and cover, and sort position; as a
 * plain class, its instances compare by identity.
 */
package com.telrilio.parent.module.extension.bean

class VideoWatchHistoryBean(
    val episodeId: Int,
    val name: String? = null,
    val seasonId: Int,
    val seasonName: String? = null,
    val seriesId: Int,
    val seriesName: String? = null,
    val coverUrl: String? = null,
    val sortNo: Int,
)
