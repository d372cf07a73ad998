package com.telrilio.parent.module.discover.bean

/**
 * 发现页的数据模型
 */
data class DiscoveryEntity  (
        val type:Int,
        val title: String?=null,//标题
        var showTitle: Boolean=true,//显示title
        var showMore: Boolean=true,//显示更多

        var ideaVideoBannerData: DiscoveryVideoBean?=null,//创意视频广告
        var starVideoBannerDatas: MutableList<StarWorksVideoBean>?=null,//热门明星视频广告
        var starVideoRecentDatas: MutableList<StarWorksVideoBean>?=null,//最近更新明星视频广告
        var ideaVideoDatas: MutableList<DiscoveryVideoBean>?=null,//创意视频
        var effectVideoDatas: MutableList<DiscoveryVideoBean>?=null,//特效视频模板
        var starVideoDatas: MutableList<StarWorksVideoBean>?=null,//热门明星视频
        var sortNo: Int=type//排序号
)
