/*
 * Holds one star video's name, URLs, intro and play count. Only likeCount and likeFlag can change,
 * and starVideoId defaults to -1.
 */
package com.telrilio.parent.module.discover.bean

data class StarVideoInfoBean(
        val name: String? = "",
        val starVideoId: Int = -1,
        val coverUrl: String? = "",
        val videoUrl: String? = "",
        val shareUrl: String? = "",
        val intro: String? = "",
        val playCount: Int = 0,
        var likeCount: Int = 0,
        var likeFlag: Boolean = false
) {

}
