/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a tab strip whose
 * titles and indicator come from a CommonNavigatorAdapter and follow a ViewPager. Only the members
 * the app calls, and what they need.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
