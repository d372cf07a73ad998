/*
 * Backs a FragmentPagerAdapter with a fragment list owned by the caller: each position returns the
 * fragment at that index, and the page count is the list size.
 */
package com.telrilio.parent.module.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class MainAdapter(fm: FragmentManager, val fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }




}
