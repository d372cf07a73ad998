package com.melmemex.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class CutOutCompat {
    /**
     * mode is a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value (1: short edges,
     * the content reaches into the cut-out).
     */
    public static void setCutOut(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            activity.getWindow().setAttributes(lp);
        }
    }
}
