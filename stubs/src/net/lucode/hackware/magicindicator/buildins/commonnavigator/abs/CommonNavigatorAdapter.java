/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a tab strip whose
 * titles and indicator come from a CommonNavigatorAdapter and follow a ViewPager. Only the members
 * the app calls, and what they need.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
