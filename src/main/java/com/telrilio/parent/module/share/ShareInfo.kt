package com.telrilio.parent.module.share

/**
 * <pre>
 *     desc   : 需要分享出去的内容
 * </pre>
 */
data class ShareInfo(val title: String?, val description: String?, val url: String?, val imageType: Int,/*分享图片的类型*/
                     val thumbImage: String? = null, /*缩略图的URL地址*/
                     val thumbImageId: Int? = null /*缩略图资源id*/)
