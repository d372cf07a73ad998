/*
 * Builds the update prompt dialog for the update plugin. It fills the content text from the
 * pending update and wires the update button to start the download and close the dialog. Dismissal
 * is allowed only when the update is not forced or may be ignored.
 */
package com.telrilio.parent.widget.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.parent.R;

import org.lzh.framework.updatepluginlib.base.CheckNotifier;
import org.lzh.framework.updatepluginlib.util.SafeDialogHandle;

/**
 * 更新提示框
 */
public class ParentUpdateNotifier extends CheckNotifier {
    Dialog dialog;

    @Override
    public Dialog create(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_update_dialog, null);
        TextView textview = view.findViewById(com.telrilio.parent.myx.R.id.tv_content);
        textview.setText(update.getUpdateContent());
        View btn_update = view.findViewById(R.id.btn_update);
        // The lambda reads the dialog field, which is assigned below before the dialog is returned
        // and can be clicked.
        btn_update.setOnClickListener(v -> {
            sendDownloadRequest();
            SafeDialogHandle.safeDismissDialog(dialog);
        });
        // One condition controls both back-key cancel and the close icon. With isForced true and
        // isIgnore false, the user can leave only through the update button.
        dialog = new AlertDialog.Builder(activity)
                .setCancelable(!update.isForced()||update.isIgnore())
                .setView(view)
                .create();
        if (!update.isForced()||update.isIgnore()) {
            final ImageView iv_close = view.findViewById(com.telrilio.parent.myx.R.id.iv_close);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(v -> SafeDialogHandle.safeDismissDialog(dialog));
        }
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
}
