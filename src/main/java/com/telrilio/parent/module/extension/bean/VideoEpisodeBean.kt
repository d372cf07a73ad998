package com.telrilio.parent.module.extension.bean

data class VideoEpisodeBean(
    val episodeId: Int,
    val name: String,
    val coverUrl: String,
    val sortNo: Int
) {

    /**
     * Equality uses only episodeId and name, so beans differing just in coverUrl or sortNo compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoEpisodeBean) return false
        return episodeId == other.episodeId && name == other.name
    }

    // Only the fields compared in equals take part, so equal beans share a hash code
    override fun hashCode(): Int {
        var result = episodeId
        result = 31 * result + name.hashCode()
        return result
    }
}
