/*
 * Hosts the main screen: a ViewPager fed by MainAdapter over a four-fragment list, with four
 * LottieTabView tabs below it. Tab clicks and two EventBus events all go through onLottieClick.
 * That method marks one tab selected, clears the other three and jumps the pager to the matching
 * page. The activity registers with EventBus in onCreate and unregisters in onDestroy, where it
 * also releases the share presenter that onShare creates on the first share. Leaving with Back
 * takes two presses within two seconds.
 */
package com.telrilio.parent.module.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment

import com.telrilio.parent.R
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.event.ChangeExtensionsTabEvent
import com.telrilio.parent.event.DismissTopMessageEvent
import com.telrilio.parent.module.discover.DiscoveryFragment
import com.telrilio.parent.module.extension.ExtensionFragment
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.share.SharePosterPresenter
import com.telrilio.parent.widget.bottomnav.LottieTabView
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wizchen.topmessage.TopMessageManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_main_newest.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.lzh.framework.updatepluginlib.UpdateBuilder

class MainActivity : BaseActivity(), AppShareDialog.OnShareListener, LottieTabView.OnLottieClickInterface {

    /**
     * Lays the content out full screen behind a transparent status bar, after the base class setup
     * has run.
     */
    override fun initStateBar() {
        super.initStateBar()
        //沉浸式
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, true)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_newest)
        EventBus.getDefault().register(this)
        // The order of this list sets page indices 0 to 3, which onLottieClick and
        // parseTabindex2ViewId rely on, so reordering it would send tabs to the wrong pages.
        fragmentList.run {
            add(IndexFragment())
            add(ExtensionFragment())
            add(DiscoveryFragment())
            add(MeFragment())
        }

        this.mainAdapter = MainAdapter(supportFragmentManager, fragmentList)
        this.viewPager.adapter = mainAdapter
        // With four pages, a limit of 4 keeps every other page alive, so switching tabs does not
        // recreate its fragment.
        this.viewPager.offscreenPageLimit = 4
        UpdateBuilder.create().check()
        tab_view_study.observeLottieClick(this)
        tab_view_extension.observeLottieClick(this)
        tab_view_discovery.observeLottieClick(this)
        tab_view_mine.observeLottieClick(this)
        // Selects the first tab at startup so exactly one tab is highlighted and the pager shows
        // page 0.
        onLottieClick(tab_view_study)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is intentionally not saved
    }


    /**
     * Maps a page index to its tab, and any index outside 0 to 3 falls back to the first tab.
     */
    private fun parseTabindex2ViewId(index: Int): LottieTabView {
        return when (index) {
            0 -> tab_view_study

            1 -> tab_view_extension

            2 -> tab_view_discovery

            3 -> tab_view_mine

            else -> {
                tab_view_study
            }
        }
    }

    /**
     * Filled once in onCreate and passed by reference to MainAdapter, which reads its pages from
     * this list.
     */
    val fragmentList = ArrayList<Fragment>()
    private var mainAdapter: MainAdapter? = null


    @Subscribe
    fun onReceivedEvent(dismissTopMessageEvent: DismissTopMessageEvent) {
        TopMessageManager.hideMessage(this)
    }
    /**
     * Both tab-switch events reuse the click path so the tab highlight and the visible page stay
     * in step.
     */
    @Subscribe
    fun onReceiveEvent(changeChildEvent: ChangeChildEvent){
        onLottieClick(tab_view_mine)
    }

    @Subscribe
    fun onReceiveEvent(changeExtensionsTabEvent: ChangeExtensionsTabEvent){
        onLottieClick(tab_view_extension)
    }

    /**
     * A null view, or an id that is not one of the four tabs, falls into the empty branch and
     * changes nothing.
     */
    override fun onLottieClick(lottieTabView: LottieTabView?) {
        Log.d(TAG, "clickLayout=$lottieTabView")
        when (lottieTabView?.id) {
            R.id.tab_view_study -> {
                tab_view_study.selected()
                tab_view_extension.unSelected()
                tab_view_discovery.unSelected()
                tab_view_mine.unSelected()
                // Passing false jumps to the page without a scroll animation.
                viewPager.setCurrentItem(0, false)
            }

            R.id.tab_view_extension -> {
                tab_view_extension.selected()
                tab_view_study.unSelected()
                tab_view_discovery.unSelected()
                tab_view_mine.unSelected()
                viewPager.setCurrentItem(1, false)
            }

            R.id.tab_view_discovery -> {
                tab_view_discovery.selected()
                tab_view_study.unSelected()
                tab_view_extension.unSelected()
                tab_view_mine.unSelected()
                viewPager.setCurrentItem(2, false)
            }

            R.id.tab_view_mine -> {
                tab_view_mine.selected()
                tab_view_study.unSelected()
                tab_view_extension.unSelected()
                tab_view_discovery.unSelected()
                viewPager.setCurrentItem(3, false)
            }

            else -> {
            }
        }
    }


    private var sharePosterPresenter: SharePosterPresenter ? = null

    /**
     * The presenter is built on first use and reused for later shares until onDestroy releases it.
     */
    override fun onShare(platform: SHARE_MEDIA) {
        if (sharePosterPresenter == null){
            sharePosterPresenter = SharePosterPresenter(this)
        }
        sharePosterPresenter?.share(platform)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    private var exitTime: Long = 0
    override fun onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. Example: a toast at
        // 10000 ms sets exitTime, and a press at 11500 ms is only 1500 ms later, so the activity
        // closes, while a press at 12500 ms would toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.toast(this, "再按一次返回键退出")
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("HandlerLeak")
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate so the bus stops delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        sharePosterPresenter?.release()
        sharePosterPresenter = null
    }
}
