/*
 * One discovery banner's image URL, slogan and jump URL, empty by default.
 */
package com.telrilio.parent.module.discover.bean

data class DiscoveryBannerBean(
        val bannerUrl: String?="",
        val slogan: String?="",
        val jumpUrl: String?=""
)
