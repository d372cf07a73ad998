/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager2: the page count is the list
 * size, and each position returns the fragment stored at that index.
 */
package com.telrilio.parent.module.rank

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class BasicFragmentPagerAdapter(fragmentActivity: FragmentActivity, private val mFragments: List<Fragment>) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return mFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }
}
