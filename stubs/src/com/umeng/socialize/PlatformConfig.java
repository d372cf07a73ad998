/*
 * Stand-in for Umeng share (com.umeng.umsdk:share-core, not served): a share goes to the chosen
 * platform's app through Android's share intent (ACTION_SEND). Only the members the app calls.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
