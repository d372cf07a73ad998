/*
 * Adds shared headers to every outgoing OkHttp request before passing it down the chain: a token
 * only while the user is logged in, a fixed app code, and the app's version name and version code.
 */
package com.telrilio.parent.http

import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.melmemex.utils.AppUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 为每个请求添加公共请求头
 */
class BasicParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val builder: Request.Builder = request.newBuilder()
        // token
        if (UserManager.isLogin()) {
            // Request.Builder.header replaces any existing value under the same name, so a
            // caller's own token header is overwritten rather than duplicated.
            builder.header("token", UserManager.getToken())
        }
        builder.header("App-Code", "parent_android")
        val version = AppUtils.getVersionName(MyApp.getInstance())
        builder.header("app-version", version)
        builder.header("Version-Code", AppUtils.getVersionCode(MyApp.getInstance()).toString())
        return chain.proceed(builder.build())
    }

}
