/*
 * Plain record of one episode: its ids and names, its parent season and series, its sort position
 * and its video URL.
 */
package com.telrilio.parent.module.extension.bean

data class VideoEpisodeDetailBean(
    val episodeId: Int,
    val name: String,
    val seasonId: Int,
    val seasonName: String,
    val seriesId: Int,
    val seriesName: String,
    val sortNo: Int,
    val videoUrl: String
)
