/*
 * Shows one tab and one ViewPager2 page per effect-video category, each page a
 * DiscoveryEffectFragment for that category. The pager and tabs are wired to an empty list first.
 * The category list is fetched once in onCreate, and on success the list is replaced and the
 * adapter is told that its data changed. The request is bound to the activity's DESTROY event, so
 * a reply that arrives after the activity ends is not delivered.
 */
package com.telrilio.parent.module.discover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.bean.EffectVideoCategoryBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.melmemex.app.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * 级别效果: 每个级别一页(DiscoveryEffectFragment)。
 */
class DiscoveryEffectListActvity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DiscoveryEffectListActvity::class.java))
        }
    }

    /**
     * Both the pager adapter and the tab titles read this list by position, so it is the single
     * source for the page count and the tab texts.
     */
    private val mCategories = ArrayList<EffectVideoCategoryBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_discovery_effect_list)
        setCenterTitle("级别效果")
        val viewPager = findViewById<ViewPager2>(R.id.viewpager_effect)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = mCategories.size

            override fun createFragment(position: Int): Fragment =
                DiscoveryEffectFragment.newInstance(mCategories[position])
        }
        // The mediator rebuilds the tabs when the adapter reports a change, so the
        // notifyDataSetChanged below also refreshes the tab texts.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_effect), viewPager) { tab, position ->
            tab.text = mCategories[position].text
        }.attach()
        DiscoveryModel.getEffectAllList()
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<EffectVideoCategoryBean>>(getProgressDialog(false)) {
                override fun onSuccess(t: List<EffectVideoCategoryBean>?) {
                    mCategories.clear()
                    // A null body leaves the list empty, and the pager then has no pages.
                    t?.let { mCategories.addAll(it) }
                    viewPager.adapter?.notifyDataSetChanged()
                }
            })
    }
}
