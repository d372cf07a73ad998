/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a tab strip whose
 * titles and indicator come from a CommonNavigatorAdapter and follow a ViewPager. Only the members
 * the app calls, and what they need.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public class UIUtil {
    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
