/*
 * Describes one avatar frame option; defaults give id 0 and usingFlag false.
 */
package com.telrilio.parent.module.user.bean

data class HeadwearBean(
        val avatarFrameId: Int = 0,
        val name: String? = "无挂饰",
        val imageUrl: String = "",
        var usingFlag: Boolean = false//头像是否使用中
)
