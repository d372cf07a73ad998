/*
 * Hosts the listening leaderboard: an outer ViewPager2 with one RankTypeAreaFragment for each area
 * (class, school, all), tabs named by RankTypeArea.parseChinese, and a share button. The class
 * list is read from the intent, and it and its first entry seed every area fragment. While the
 * activity lives it listens on EventBus: page changes replace mRankType and class picks replace
 * mSelectClass. share() reads both values to build RankShareDialog, first fetching the user's own
 * rank for the school and all boards.
 */
package com.telrilio.parent.module.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telrilio.parent.R
import com.telrilio.parent.event.ClassChangeByRankEvent
import com.telrilio.parent.event.RankPageChangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankType
import com.telrilio.parent.module.rank.bean.Top3Info
import com.telrilio.parent.module.rank.model.RankModel
import com.melmemex.app.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 听力排行榜: 班级、全校、全国三页(RankTypeAreaFragment), 每页再分日、周、月榜; 可分享当前榜单。
 */
class RankActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CLASSES = "rank_classes"
        private const val EXTRA_TOP3 = "rank_top3"

        /**
         * Both classes and top3Info may be null; a null class list makes the activity open on the
         * school page.
         */
        fun start(context: Context, classes: ArrayList<ClassInfo>?, top3Info: Top3Info?) {
            context.startActivity(
                Intent(context, RankActivity::class.java)
                    .putParcelableArrayListExtra(EXTRA_CLASSES, classes)
                    .putExtra(EXTRA_TOP3, top3Info)
            )
        }
    }

    /**
     * The tab, page and area orders are the same: index 0 is class, 1 is school and 2 is all; the
     * fallback to index 1 in onCreate relies on this order.
     */
    private val areas = listOf(RankTypeArea.CLASS, RankTypeArea.SCHOOL, RankTypeArea.ALL)
    private var mClassList: ArrayList<ClassInfo>? = null
    /**
     * Holds the first class at start, or null without a list, and is changed afterwards only by
     * ClassChangeByRankEvent.
     */
    private var mSelectClass: ClassInfo? = null
    /**
     * Starts as class and day and is replaced only by RankPageChangeEvent.
     */
    private var mRankType = RankType(RankTypeArea.CLASS, RankTypeTime.DAY)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_rank)
        setCenterTitle("听力排行榜")
        // Registered before the pages are created below; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        mClassList = intent.getParcelableArrayListExtra(EXTRA_CLASSES)
        mSelectClass = mClassList?.firstOrNull()
        val viewPager = findViewById<ViewPager2>(R.id.viewpager2_outer)
        // All three fragments are built up front with the same class list and initial class.
        viewPager.adapter = BasicFragmentPagerAdapter(this, areas.map {
            RankTypeAreaFragment.newInstance(it, mClassList, mSelectClass)
        })
        // Swiping between areas is done by the inner pages' edge pulls (switchFragment).
        viewPager.isUserInputEnabled = false
        // With the limit equal to the page count, ViewPager2 keeps all three area pages alive, so
        // each keeps its state across tab switches.
        viewPager.offscreenPageLimit = areas.size
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_rank_area), viewPager) { tab, position ->
            tab.text = RankTypeArea.parseChinese(areas[position])
        }.attach()
        // Without a class to rank in, the board opens on the school.
        if (mClassList.isNullOrEmpty()) viewPager.setCurrentItem(1, false)
        findViewById<View>(R.id.btn_rank_share).setOnClickListener { share() }
    }

    /**
     * index is into areas (0 to 2); setting currentItem this way scrolls to the page with
     * animation.
     */
    fun switchFragment(index: Int) {
        findViewById<ViewPager2>(R.id.viewpager2_outer).currentItem = index
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onRankPageChange(event: RankPageChangeEvent) {
        mRankType = event.rankType
    }

    @Subscribe
    fun onClassChange(event: ClassChangeByRankEvent) {
        mSelectClass = event.classInfo
    }

    /**
     * 分享当前榜单: 全校、全国榜带上我的名次。
     */
    private fun share() {
        // Copied first, so a page change while the rank request is in flight does not change the
        // board being shared.
        val rankType = mRankType
        // Only the school and all areas have a my-rank request; the class area, and any other
        // value, shares with no rank.
        val myRank = when (rankType.areaType) {
            RankTypeArea.SCHOOL -> RankModel.getMyRank4Campus(rankType.timeType)
            RankTypeArea.ALL -> RankModel.getMyRank4All(rankType.timeType)
            else -> null
        }
        if (myRank == null) {
            showShareDialog(rankType, null)
            return
        }
        // Bound to DESTROY, so a reply after the activity ends does not open the dialog.
        myRank.compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<RankInfo>(getProgressDialog(false)) {
                override fun onSuccess(t: RankInfo?) {
                    // t may be null, and the dialog then gets no rank, as it does for the class
                    // board.
                    showShareDialog(rankType, t)
                }
            })
    }

    private fun showShareDialog(rankType: RankType, myRank: RankInfo?) {
        // mSelectClass is read when the dialog is shown, so it reflects the latest class event,
        // while rankType is the copy taken in share().
        RankShareDialog.newInstance(mSelectClass, mClassList, rankType, myRank)
            .show(supportFragmentManager, RankShareDialog.TAG)
    }
}
