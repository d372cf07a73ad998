/*
 * Tells the update plugin to show its prompt dialog for every update it reports, whatever the
 * update holds, and to show a dialog while downloading.
 */
package com.telrilio.parent.common;

import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * 更新策略: 有新版本就弹更新提示框(强制更新时不可取消), 下载时显示进度。
 */
public class AppUpdateStrategy extends UpdateStrategy {
    @Override
    public boolean isShowUpdateDialog(Update update) {
        return true;
    }

    @Override
    public boolean isShowDownloadDialog() {
        return true;
    }
}
