/*
 * Pages a fixed list of tabs and returns each TabItem's own fragment and title. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package com.telrilio.parent.module.study

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telrilio.parent.module.study.bean.TabItem

/**
 * 标签页: 每个 TabItem 一页, 标题取 tab.title。
 */
class TabPagerAdapter(fm: FragmentManager, private val tabs: List<TabItem>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabs.size

    /**
     * Returns the fragment stored in the TabItem; no new one is created.
     */
    override fun getItem(position: Int): Fragment = tabs[position].fragment

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].tab.title
}
