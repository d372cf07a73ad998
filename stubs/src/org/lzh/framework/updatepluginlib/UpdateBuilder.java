/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): check() asks the
 * configured URL with OkHttp, and when the parsed Update is newer than the app and the strategy
 * offers it, shows the CheckNotifier's dialog on the activity on top; the download writes the
 * package to the cache folder and reports to the DownloadNotifier's callback.
 */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.wizchen.topmessage.util.TopActivityManager;

import org.lzh.framework.updatepluginlib.base.DownloadNotifier;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
        UpdateConfig config = UpdateConfig.getConfig();
        if (config.checkEntity == null || config.updateParser == null) return;
        new Thread(() -> {
            try {
                Request.Builder request = new Request.Builder().url(config.checkEntity.getUrl());
                for (Map.Entry<String, String> header : config.checkEntity.getHeaders().entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
                String body;
                try (Response response = CLIENT.newCall(request.build()).execute()) {
                    body = response.body() == null ? "" : response.body().string();
                }
                Update update = config.updateParser.parse(body);
                if (update != null) {
                    MAIN.post(() -> offer(update));
                }
            } catch (Exception ignored) {
                // No answer, no update offered.
            }
        }, "update-check").start();
    }

    private static void offer(Update update) {
        UpdateConfig config = UpdateConfig.getConfig();
        Activity activity = TopActivityManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        int current;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (update.getVersionCode() <= current) return;
        if (config.updateStrategy != null && !config.updateStrategy.isShowUpdateDialog(update)) return;
        if (config.checkNotifier == null) {
            download(update, activity);
            return;
        }
        config.checkNotifier.setUpdate(update, activity);
        Dialog dialog = config.checkNotifier.create(activity);
        if (dialog != null) dialog.show();
    }

    public static void download(Update update, Activity activity) {
        UpdateConfig config = UpdateConfig.getConfig();
        boolean show = config.downloadNotifier != null
                && (config.updateStrategy == null || config.updateStrategy.isShowDownloadDialog());
        DownloadNotifier.DownloadCallback callback = show ? config.downloadNotifier.create(update, activity) : null;
        File file = new File(activity.getCacheDir(), "update_" + update.getVersionCode() + ".apk");
        if (callback != null) callback.onDownloadStart();
        new Thread(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(update.getUpdateUrl()).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                long current = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        final long done = current;
                        if (callback != null) MAIN.post(() -> callback.onDownloadProgress(done, total));
                    }
                }
                // Only the callback hears of the finished file; the library goes on to install the
                // package, which nothing here does.
                if (callback != null) MAIN.post(() -> callback.onDownloadComplete(file));
            } catch (Exception e) {
                if (callback != null) MAIN.post(() -> callback.onDownloadError(e));
            }
        }, "update-download").start();
    }
}
