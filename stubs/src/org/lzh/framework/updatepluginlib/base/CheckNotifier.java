/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): the dialog that
 * offers an update; sendDownloadRequest() starts the download.
 */
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {
    protected Update update;
    protected Activity activity;

    public final void setUpdate(Update update, Activity activity) {
        this.update = update;
        this.activity = activity;
    }

    public abstract Dialog create(Activity activity);

    public void sendDownloadRequest() {
        UpdateBuilder.download(update, activity);
    }
}
