/*
 * Holds one star work video; only playCount can change after construction.
 */
package com.telrilio.parent.module.discover.bean

data class StarWorksVideoBean(
        val name: String? = "",
        val starVideoId: Int,
        val coverUrl: String? = "",
        var playCount: Int,
        val likeCount: Int
) {
}
