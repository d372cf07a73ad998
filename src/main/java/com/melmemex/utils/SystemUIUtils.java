package com.melmemex.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class SystemUIUtils {
    /**
     * The content is laid out under the status bar.
     */
    public static void setLayoutFullScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void hideStateBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
