/*
 * Shows the coin mall screen: two tabs, each a ShoppingMallFragment for one mall type, under a
 * collapsing app bar that also shows the user's coin totals. onCreate registers with EventBus,
 * builds the views and tabs, then fetches the coin summary. The summary is fetched again whenever
 * a ProductExchangeEvent arrives. The own-filter checkbox fans out to every fragment, and the
 * stored summary is handed on to the exchange record screen.
 */
package com.telrilio.parent.module.shoppingmall

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telrilio.parent.R
import com.telrilio.parent.event.ProductExchangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.rank.BasicFragmentPagerAdapter
import com.telrilio.parent.module.shoppingmall.bean.CoinSummaryInfo
import com.telrilio.parent.module.shoppingmall.model.ShoppingMallModel
import com.melmemex.app.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 金币商城：
 * 虚拟商城和实物商城
 */
class ShoppingMallActivity : BaseActivity() {

    companion object {

        /**
         * Needs only a Context and sets no extras, so the screen always fetches its own coin
         * summary.
         */
        fun start(context: Context) {
            val starter = Intent(context, ShoppingMallActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Last coin summary from the server; it stays null until the first fetch succeeds, and that
     * null is what the record screen receives if it is opened earlier.
     */
    var mCoinSummaryInfo: CoinSummaryInfo? = null

    /**
     * Parallel to fragments: the title at index i labels the page at index i, and the tab mediator
     * relies on that.
     */
    val titles = mutableListOf<String>()
    val fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the views exist and unregistered in onDestroy, so exchange events
        // arrive for the whole life of the activity.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_shoppingmall)
        initView()
        initTabLayout()
        getCoinSummaryInfo()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Every entry in fragments is a ShoppingMallFragment added by initTabLayout, which is what
     * lets the cast in the filter listener hold. The listener only fires on a change, after both
     * pages have been added.
     */
    private fun initView() {
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_history).setOnClickListener {
            CoinExchangeRecordActivity.start(this, mCoinSummaryInfo)
        }

        // 过滤商品
        findViewById<CheckBox>(R.id.cb_own_filter).setOnCheckedChangeListener { _, isChecked ->
            fragments.forEach {
                (it as ShoppingMallFragment).filterOwnState(isChecked)
            }
        }
    }

    private fun initTabLayout() {
        titles.add("虚拟商城")
        fragments.add(ShoppingMallFragment.newInstance(ShoppingMallType.VIRTUAL))
        titles.add("实物商城")
        fragments.add(ShoppingMallFragment.newInstance(ShoppingMallType.REALITY))

        findViewById<ViewPager2>(R.id.viewpager2_mall).adapter =
                BasicFragmentPagerAdapter(this, fragments)
        // attach links tabs and pages so that selecting one moves the other; each tab's text is
        // looked up in titles by position.
        TabLayoutMediator(
                findViewById(R.id.tab_mall),
                findViewById(R.id.viewpager2_mall),
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.text = titles[position]
                    }
                }
        ).attach()

        listenAppBarLayout()
    }

    /**
     * Changes the header as the app bar scrolls: verticalOffset is 0 when fully expanded and grows
     * more negative as the bar collapses.
     */
    private fun listenAppBarLayout() {
        val tvMask: ImageView = findViewById(R.id.tv_mask)
        val maskLp = tvMask.layoutParams as ConstraintLayout.LayoutParams
        val defaultMarginBottom = ConvertUtils.dp2px(190f)

        findViewById<AppBarLayout>(R.id.appbarLayout_rank).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            Log.d(TAG, "listenAppBarLayout: verticalOffset=" + verticalOffset + " appBarLayout.totalScrollRange=" + appBarLayout.totalScrollRange)
            if (verticalOffset == 0) {
                findViewById<TabLayout>(R.id.tab_mall).setBackgroundColor(Color.TRANSPARENT)
            } else {
                // The tab strip turns white only once the bar is fully collapsed; any partial
                // scroll leaves it transparent, the same as fully expanded.
                if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                    findViewById<TabLayout>(R.id.tab_mall).setBackgroundColor(Color.WHITE)
                } else {
                    findViewById<TabLayout>(R.id.tab_mall).setBackgroundColor(Color.TRANSPARENT)
                }
            }
            // The mask's bottom margin follows the scroll: on a screen where 190 dp is 570 px, an
            // offset of -120 gives a margin of 690.
            maskLp.bottomMargin = defaultMarginBottom + Math.abs(verticalOffset)
            // The same params object is changed each time, and setting it back on the view is what
            // makes the new margin take effect.
            findViewById<ImageView>(R.id.tv_mask).layoutParams = maskLp
        })
    }

    private fun getCoinSummaryInfo() {
        // bindUntilEvent drops the response if it arrives after the activity is destroyed, so the
        // view lookups below do not run on a destroyed screen.
        ShoppingMallModel.getCoinSummary()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<CoinSummaryInfo>() {
                    // A null response, or a missing field, is shown as 0 rather than left blank.
                    override fun onSuccess(coinSummaryInfo: CoinSummaryInfo?) {
                        mCoinSummaryInfo = coinSummaryInfo

                        (findViewById(R.id.tv_account) as TextView?)?.text = (coinSummaryInfo?.coinQuantity ?: 0).toString()
                        (findViewById(R.id.tv_obtain) as TextView?)?.text = (coinSummaryInfo?.totalCoin ?: 0).toString()
                        (findViewById(R.id.tv_used) as TextView?)?.text = (coinSummaryInfo?.useCoin ?: 0).toString()
                    }
                })
    }

    /**
     * Refreshing the summary updates the balances after an exchange, while each fragment reloads
     * its own list from the same event.
     */
    @Subscribe
    fun onReceiveEvent(productExchangeEvent: ProductExchangeEvent) {
        getCoinSummaryInfo()
    }
}
