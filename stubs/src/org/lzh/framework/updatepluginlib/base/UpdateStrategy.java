/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): whether a found
 * update is offered, and whether the download shows its progress.
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateStrategy {
    public abstract boolean isShowUpdateDialog(Update update);

    public abstract boolean isShowDownloadDialog();
}
