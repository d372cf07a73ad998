/*
 * Points an OkHttp builder at an HTTP proxy only when both the http.proxyHost and http.proxyPort
 * system properties are non-empty; otherwise the builder is left unchanged.
 */
package com.telrilio.parent.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;

/**
 * 调试代理: 设置了 http.proxyHost / http.proxyPort 时, 所有请求走该代理; 否则按系统设置。
 */
public class HttpProxy {
    public static void initProxy(OkHttpClient.Builder builder) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && !host.isEmpty() && port != null && !port.isEmpty()) {
            // A port that is not a number makes parseInt throw NumberFormatException out of
            // initProxy.
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
        }
    }
}
