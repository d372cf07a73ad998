/*
 * Base dialog fragment that pins its dialog to the bottom of the screen at full width. Its height
 * comes from getHeight, and its content is inflated from getLayoutId when that returns a positive
 * id. Subclasses override those two hooks. The host must be an Activity, because onAttach casts
 * the context to one.
 */
package com.melmemex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melmemex.library.R;

public class BaseBottomDialogFragment extends DialogFragment {
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    //1.在onCreate中的设置你的dialog类型,这里是DialogFragment.STYLE_NO_TITLE
    @Override   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title style together with the bottomDialog theme before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottomDialog);
    }

    //2.在onResume中重新定义宽和高
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the dialog exists, so a changed getHeight takes effect the
        // next time the fragment resumes.
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;    //设置位于底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置显示的全屏
        params.height = getHeight();
        win.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default -1 skips inflation and falls back to the superclass view.
        if (getLayoutId() > 0)
            return inflater.inflate(getLayoutId(), container, false);
        else
            return super.onCreateView(inflater, container, savedInstanceState);
    }

    public Activity getContext() {
        return context;
    }


    /**
     * Exceptions from either transaction are printed and swallowed, so a failed show leaves no
     * dialog and no crash.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            //在每个add事务前增加一个remove事务
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WRAP_CONTENT by default; return a pixel value or MATCH_PARENT to fix the height.
     */
    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getLayoutId() {
        return -1;
    }
}
