/*
 * URL prefixes ending in token=, built from MyApp base URLs on first access to Const; callers
 * append the token.
 */
package com.telrilio.parent.module.layagame

import com.telrilio.parent.common.MyApp

object Const {
    /**
     * 游戏地址
     */
    val FISH_GAME_URL: String = MyApp.getInstance().mLayaGameUrl + "/index.html?token="

    /**
     * 商城地址
     */
    val FISH_GAME_MALL: String = MyApp.getInstance().mWebUrl + "/glodShop?token="

    /**
     * 个人中心地址
     */
    val FISH_GAME_USERCENTER: String = MyApp.getInstance().mWebUrl + "/myCommodity?token="

}
