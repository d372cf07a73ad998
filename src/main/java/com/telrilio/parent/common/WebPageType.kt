/*
 * Source-only annotation whose int constants name the kinds of web page.
 */
package com.telrilio.parent.common

@Retention(AnnotationRetention.SOURCE)
annotation class WebPageType {
    companion object {
        const val PAGE_NORMAL = 1//普通页
        const val PAGE_COURSEREPORT = 2//课程报告
        const val PAGE_DISCOVERY_SHARE = 3//学习发现 分享
    }
}
