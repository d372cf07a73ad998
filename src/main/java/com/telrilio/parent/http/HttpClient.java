/*
 * Builds and caches a Retrofit instance with Gson conversion and RxJava2 call adapters. Its OkHttp
 * client adds shared parameters through BasicParamsInterceptor, retries on connection failure and
 * uses ten-second connect and read timeouts. getInstance keeps one shared instance, built with the
 * first base URL it is given. reset or newInstance replace that instance.
 */
package com.telrilio.parent.http;

import com.telrilio.parent.common.MyApp;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    private Retrofit retrofit;
    private static volatile HttpClient instance;
    /**
     * Static, and overwritten by every constructor call. getHttpClient therefore returns the
     * client of the most recently built HttpClient, not necessarily this one's.
     */
    private static OkHttpClient okHttpClient;

    public HttpClient(String baseUrl) {
        okHttpClient = getOkHttpClientBuilder().build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

    }

    /**
     * 用户Client
     */
    public static HttpClient getInstance() {
        return getInstance( MyApp.getInstance().mApiUrl );
    }

    /**
     * The argument is used only when no instance exists yet, so later calls with a different
     * baseUrl still return the client for the first URL. The volatile field plus the second null
     * check inside the lock keep concurrent first calls from building two instances.
     */
    public static HttpClient getInstance(String baseUrl) {
        if(instance == null ) {
            synchronized (HttpClient.class){
                if(instance == null) {
                    instance = new HttpClient(baseUrl);
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh client, and the no-argument form reads mApiUrl
     * again.
     */
    public static void reset() {
        instance = null;
    }

    public static HttpClient newInstance(String baseUrl) {
        instance = new HttpClient(baseUrl);
        return instance;
    }

    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    public OkHttpClient getHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();//构建OkHttpClient
        if (!MyApp.isRelease()) {
            HttpProxy.initProxy(builder);
        } else {
            builder.proxy(Proxy.NO_PROXY);//不使用代理
        }
        return builder.retryOnConnectionFailure(true)
                .addInterceptor(new BasicParamsInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
    }
}
