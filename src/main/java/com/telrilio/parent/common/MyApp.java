/*
 * Sets up process-wide state at application start and holds the server base URLs and a few flags
 * for the rest of the app. onCreate registers activity lifecycle listeners and publishes the
 * singleton. It then initializes key-value storage, applies any non-empty URL overrides from
 * SwitchEnv, and hands the slower library setup to a background thread. That thread builds the
 * update-check configuration from mApiUrl, so the URL overrides have to be applied before it
 * starts. Request error handling calls shouldDoUpdate, which limits app update checks to one every
 * ten minutes.
 */
package com.telrilio.parent.common;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.AppUtils;
import com.telrilio.parent.crash.CrashReportHelper;
import com.telrilio.parent.crash.UmSdkStragety;
import com.telrilio.parent.utils.AppBackgroundMonitor;
import com.telrilio.parent.utils.RxjavaExceptionHandlerKt;
import com.telrilio.parent.utils.log.LogLevel;
import com.telrilio.parent.utils.log.LogUtil;
import com.telrilio.parent.widget.update.ParentDownloadNotifier;
import com.telrilio.parent.widget.update.ParentUpdateNotifier;
import com.jiongbull.jlog.JLog;
import com.melmemex.utils.ToastUtil;
import com.melmemex.webview.TecentBrower;
import com.tencent.mmkv.MMKV;
import com.wizchen.topmessage.util.TopActivityManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;

public class MyApp extends MultiDexApplication {
    public final static String TAG = "MyApp";

    /**
     * These are defaults. During onCreate, updateServerUrl replaces each one with a non-empty
     * value from SwitchEnv.
     */
    public String mApiUrl = "http://parent-api.example";//用户服务器
    public String mWebUrl = "http://parent-web.example";
    public String mLayaUrl = "http://app-laya.example";
    public String mLayaGameUrl = "http://parent-atlantis.example";

    /**
     * Time in milliseconds of the last approved update check. Zero means no check has been
     * approved yet in this process.
     */
    private Long mLastUpdateNotifyTime = 0l;

    public  Boolean mListenEventShow = false;
    //储存当天是否有任务
    public  Boolean mHasDailyTask = false;
    /**
     * Set in onCreate. Until then, getInstance returns null.
     */
    private static MyApp application;
    public static MyApp getInstance() {
        return application;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        //设置白天模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        MultiDex.install(this);

        registerActivityLifecycleCallbacks(TopActivityManager.getInstance());

        // Assigned before initOnOtherThread starts, because the background update setup calls
        // getInstance to read the version code.
        application = MyApp.this;
        ToastUtil.init(this);
        mBackgroundMonitor = new AppBackgroundMonitor();
        registerActivityLifecycleCallbacks(mBackgroundMonitor);

        String rootDir = MMKV.initialize(this);
        System.out.println("mmkv root: " + rootDir);
        // Must run before initOnOtherThread, so that initUpdateConfig builds its URL from the
        // overridden mApiUrl rather than the default.
        updateServerUrl();

        initOnOtherThread();


    }

    /**
     * 更新服务器地址 规则，控制平台有赋值就用控制平台的
     */
    private void updateServerUrl() {
        // Each of the four URLs is replaced only when SwitchEnv returns a non-empty string. A null
        // or empty value keeps the current URL.
        SwitchEnv switchEvn = new SwitchEnv();
        String api = switchEvn.getCurApiUrl();
        if (!TextUtils.isEmpty(api)) {
            mApiUrl = api;
        }
        String web = switchEvn.getCurWebUrl();
        if (!TextUtils.isEmpty(web)) {
            mWebUrl = web;
        }
        String laya = switchEvn.getCurLayaUrl();
        if (!TextUtils.isEmpty(laya)) {
            mLayaUrl = laya;
        }
        String layagame = switchEvn.getCurLayaGameUrl();
        if (!TextUtils.isEmpty(layagame)) {
            mLayaGameUrl = layagame;
        }
    }

    //开启独立线程初始化
    private void initOnOtherThread() {
        // These steps run off the main thread, and onCreate returns without waiting for them to
        // finish.
        Thread thread = new Thread(() -> {
            JLog.init(getApplicationContext()).setDebug(false);
            TecentBrower.init(getApplicationContext());
            CrashReportHelper.initSdkStragety(new UmSdkStragety(getApplicationContext(), !AppUtils.isAppDebug()));

            initUpdateConfig();

            LogUtil.INSTANCE.init(getApplicationContext(), LogLevel.DEBUG, true);

            //rxjava exception 处理
            RxjavaExceptionHandlerKt.catchGlobalException();
        });
        thread.start();
    }


    private void initUpdateConfig() {
        String updateUrl = mApiUrl + "/app/version/getLatest";
        UpdateConfig.getConfig()
                .setCheckEntity(new CheckEntity().setUrl(updateUrl).setHeaders(new HashMap<String, String>() {{
                    put("App-Code", "parent_android");
                    // Header values are fixed when the configuration is built, so the version code
                    // is read only once, here.
                    put("Version-Code", "" + com.melmemex.utils.AppUtils.getVersionCode(MyApp.getInstance()));
                }}))
                .setUpdateParser(new UpdateParser() {
                    @Override
                    public Update parse(String response) throws Exception {
                        // A response that is not a JSON object throws here, outside the try block,
                        // so the exception propagates out of parse.
                        JSONObject jo = new JSONObject(response);
                        Update update = new Update();
                        JSONObject dataJO = jo.optJSONObject("data");
                        // A response without a data object is treated as having no update
                        // information and yields null.
                        if (dataJO == null) return null;
                        try {
                            // packageUrl and versionCode are required. If either is missing,
                            // getString or getInt throws JSONException, which is logged and turns
                            // the result into null. The opt fields fall back to an empty string or
                            // false instead.
                            update.setUpdateUrl(dataJO.getString("packageUrl"));
                            update.setVersionCode(dataJO.getInt("versionCode"));
                            update.setVersionName(dataJO.optString("versionName"));
                            update.setUpdateContent(dataJO.optString("updateContent"));
                            // A forced update cannot be ignored, while a non-forced one can. A
                            // missing flag counts as not forced.
                            boolean force = dataJO.optBoolean("forceUpdateFlag");
                            update.setForced(force);
                            update.setIgnore(!force);
                            return update;
                        } catch (JSONException e) {
                            LogUtil.INSTANCE.e("initUpdateConfig jsonException = " + e.getMessage());
                        }
                        return null;
                    }
                })
                .setUpdateStrategy(new AppUpdateStrategy())
                .setCheckNotifier(new ParentUpdateNotifier())
                .setDownloadNotifier(new ParentDownloadNotifier());
    }
    /**
     * Returns true on the first call. After that it returns true only when at least 600,000 ms
     * have passed since the last true result, and each true result resets the timestamp. Example:
     * with the last approval at 1,000,000, a call at 1,300,000 sees a gap of 300,000 and returns
     * false without touching the timestamp. A call at 1,600,000 sees 600,000 and returns true.
     */
    public Boolean shouldDoUpdate() {

        if( mLastUpdateNotifyTime == 0l ) {
            mLastUpdateNotifyTime = System.currentTimeMillis();
            return true;
        }
        Long current = System.currentTimeMillis();
        //检查当前日期与上一次显示的时间
        if (current - mLastUpdateNotifyTime >= 10 * 60 * 1000) {
            mLastUpdateNotifyTime = current;
            return true;
        }
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isRelease() {
        return false;
    }

    /**
     * Registered as a lifecycle listener in onCreate, and public so it can be reached through
     * getInstance.
     */
    public AppBackgroundMonitor mBackgroundMonitor;



}
