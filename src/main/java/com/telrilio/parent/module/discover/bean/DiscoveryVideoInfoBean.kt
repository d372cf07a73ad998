/*
 * Holds one discovery video's name, id, cover and video URLs, intro, lv and lvText.
 */
package com.telrilio.parent.module.discover.bean

data class DiscoveryVideoInfoBean(
        val name: String? = "",
        val discoveryVideoId: Int = 0,
        val coverUrl: String? = "",
        val videoUrl: String? = "",
        val intro: String? = "",
        val lv: String? = "",
        val lvText: String? = ""
) {

}
