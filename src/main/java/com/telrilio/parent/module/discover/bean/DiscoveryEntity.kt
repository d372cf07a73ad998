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
        var starVideoBannerDatas: List<StarWorksVideoBean>?=null,//热门明星视频广告
        var starVideoRecentDatas: List<StarWorksVideoBean>?=null,//最近更新明星视频广告
        var ideaVideoDatas: List<DiscoveryVideoBean>?=null,//创意视频
        var effectVideoDatas: List<DiscoveryVideoBean>?=null,//特效视频模板
        var starVideoDatas: List<StarWorksVideoBean>?=null,//热门明星视频
        var sortNo: Int=type//排序号
)
