/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): shows a download's
 * progress through the callback that create() gives.
 */
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

public abstract class DownloadNotifier {
    public interface DownloadCallback {
        void onDownloadStart();

        void onDownloadProgress(long current, long total);

        void onDownloadComplete(File file);

        void onDownloadError(Throwable t);
    }

    public abstract DownloadCallback create(Update update, Activity activity);
}
