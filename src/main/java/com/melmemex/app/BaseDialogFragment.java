/*
 * Base dialog fragment bound to the RxLifecycle of the fragment. Its window width is a fraction of
 * the display width, and its height and content layout come from overridable hooks. onAttach
 * stores the host as an Activity, so the host must be one, and keeps a BaseActivity reference only
 * when the host extends it. onResume reapplies the size each time the fragment resumes.
 */
package com.melmemex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melmemex.library.R;
import com.melmemex.utils.DisplayUtil;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

public class BaseDialogFragment extends RxDialogFragment {
    /**
     * Null unless the host activity extends BaseActivity.
     */
    private BaseActivity baseActivity;
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_common);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A positive getLayoutId is inflated; the default -1 falls back to the superclass view.
        if (getLayoutId() > 0)
            return inflater.inflate(getLayoutId(), container, false);
        else
            return super.onCreateView(inflater, container, savedInstanceState);
    }

    public Activity getContext() {
        return context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // Both the dialog and its window are checked, so a fragment without a dialog just keeps
        // its default size.
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                WindowManager.LayoutParams params = win.getAttributes();
                // Width is the display width times getWidthPercent, truncated. For example, a 1080
                // px display with the default 0.8 gives 864 px.
                params.width = (int) (DisplayUtil.getDisplayInfo(context).getWidth() * getWidthPercent());
                params.height = getDialogHeight();
                win.setAttributes(params);
            }
        }
    }

    public void show(FragmentManager manager, String tag) {
        try {
            // Any exception from the show transaction is printed and swallowed instead of reaching
            // the caller.
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected double getWidthPercent() {
        return 0.8;
    }

    protected int getLayoutId() {
        return -1;
    }

    /**
     * Callback types that subclasses use to pass a string result out of the dialog when it is
     * closed or confirmed.
     */
    public interface OnClickCloseListener {
        void onClickClose(String value);
    }

    public interface OnClickConfirmListener {
        void onClickConfirm(String value);
    }
}
