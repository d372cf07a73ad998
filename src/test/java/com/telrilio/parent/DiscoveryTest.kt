/*
 * Drives the discovery tab under Robolectric against a local server that the class rule starts
 * once and every test here shares. Each test opens the tab through AppDriver.leoOnTab and waits
 * until the list or banner has filled from the server. It then clicks through to the screens the
 * tab opens: a web page, the full lists and the video player. It checks the intents they start,
 * what the server recorded, and the text each share sends.
 */
package com.telrilio.parent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.discover.DiscoveryEffectListActvity
import com.telrilio.parent.module.discover.DiscoveryFragment
import com.telrilio.parent.module.discover.DiscoveryIdeaListActvity
import com.telrilio.parent.module.discover.DiscoveryStarListActivity
import com.telrilio.parent.module.discover.DiscoveryType
import com.telrilio.parent.module.discover.DiscoveryVideoPlayActivity
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The discovery tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    companion object {
        /**
         * JUnit needs a class rule to be static, so the annotation goes on the static getter. The
         * server starts before the first test and stops after the last.
         */
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    /**
     * Yields the main activity and the discovery fragment's view, which each test destructures as
     * main and page.
     */
    private fun discovery() = AppDriver.leoOnTab(R.id.tab_view_discovery, DiscoveryFragment::class.java)

    @Test
    fun theTabShowsEachSectionAndABannerOpensItsPageWithAShareMenu() {
        val (main, page) = discovery()
        val list = page.findViewById<RecyclerView>(R.id.rv_discovery)
        // All three titles have to show before the test goes on, so the list has been bound from
        // the server's data.
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "为什么要磨耳朵", "启蒙级课堂展示", "Hello Song 表演") })

        val banner = page.findViewById<BannerViewPager<*>>(R.id.banner_view)
        // Waits for the server's two banners before laying the pager out, so it has pages to
        // create.
        assertTrue(AppDriver.waitFor { banner.data?.size == 2 })
        // Exact 1080×400 specs plus the layout call make the pager create its page views. Without
        // them, the nested getChildAt chain below has nothing to click.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        banner.layout(0, 0, 1080, 400)
        // The page shown first is the first banner's.
        ((banner.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // The !! makes the test fail at once if the click started nothing.
        val intent = AppDriver.nextStarted(main)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = AppDriver.start(WebViewActivity::class.java, intent)
        // Gives the share action a WeChat app to send to; shareToWeChat then returns the intent it
        // received.
        AppDriver.installWeChat()
        web.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        val sent = AppDriver.shareToWeChat(web).getStringExtra(Intent.EXTRA_TEXT)!!
        // The page that everyone gets, without the parent's sign-in.
        assertTrue(sent, sent.contains("http://parent-web.example/discovery/open-class"))
        assertFalse(sent, sent.contains("token="))
    }

    @Test
    fun eachMoreOpensTheWholeList() {
        val (main, page) = discovery()
        val list = page.findViewById<RecyclerView>(R.id.rv_discovery)
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "教学理念", "级别效果", "明星作品") })
        // The 600 ms pause keeps each tap from being dropped as a double tap. Laying the list out
        // again binds the row whose title is looked up.
        fun more(title: String) {
            Thread.sleep(600)
            AppDriver.layOut(list)
            AppDriver.row(list, title)!!.findViewById<View>(R.id.tv_more).performClick()
        }

        more("教学理念")
        // follow returns the screen that main started, checked against the given class.
        val ideas = AppDriver.follow(main, DiscoveryIdeaListActvity::class.java)
        assertTrue(AppDriver.waitFor { AppDriver.shows(ideas.findViewById(R.id.recyclerView), "为什么要磨耳朵", "绘本怎么读") })

        more("级别效果")
        val effects = AppDriver.follow(main, DiscoveryEffectListActvity::class.java)
        val tabs = effects.findViewById<TabLayout>(R.id.tab_effect)
        assertTrue(AppDriver.waitFor { tabs.tabCount == 2 })
        assertEquals(listOf("启蒙级", "进阶级"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        // Paging to index 1 shows the second level's works. The wait checks any fragment, because
        // the pager may keep several in the manager.
        effects.findViewById<ViewPager2>(R.id.viewpager_effect).currentItem = 1
        assertTrue(AppDriver.waitFor { effects.supportFragmentManager.fragments.any { f -> f.view?.let { AppDriver.shows(it, "进阶级对话", "进阶级故事") } == true } })

        more("明星作品")
        val stars = AppDriver.follow(main, DiscoveryStarListActivity::class.java)
        // Popular, newest, all the works, and an idea and an effect section.
        val sections = stars.findViewById<RecyclerView>(R.id.recyclerView).adapter as DiscoveryAdapter
        // Sorting the types makes the check ignore the order in which the sections arrive.
        assertTrue(AppDriver.waitFor { sections.data.map { it.type }.sorted() == listOf(2, 3, 6, 7, 8) })
        assertEquals(5, sections.getDataByType(DiscoveryType.STAR_WORKS)!!.starVideoDatas!!.size)
        assertEquals("英语小故事", sections.getDataByType(DiscoveryType.STAR_BANNER)!!.starVideoBannerDatas!![0].name)
    }

    @Test
    fun aStarWorkIsCountedLikedUnlikedAndShared() {
        // Play counts and likes live on the shared server, so earlier tests could leave values
        // behind. Clearing them lets this test expect exactly one play and an empty set after
        // unliking.
        rule.server.state.starPlays.clear()
        rule.server.state.starLikes.clear()
        val (main, page) = discovery()
        val list = page.findViewById<RecyclerView>(R.id.rv_discovery)
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "Hello Song 表演") })
        AppDriver.row(list, "Hello Song 表演")!!.performClick()
        val player = AppDriver.follow(main, DiscoveryVideoPlayActivity::class.java)
        // Opening it counts a play on the server.
        assertTrue(AppDriver.waitFor { rule.server.state.starPlays[801] == 1 })
        val praise = player.findViewById<TextView>(R.id.tv_discovery_video_praise)
        assertTrue(AppDriver.waitFor { praise.text.toString() == "30" })
        praise.performClick()
        // A like is stored on the server as "201:801" and raises the shown count from 30 to 31.
        assertTrue(AppDriver.waitFor { rule.server.state.starLikes.contains("201:801") && praise.text.toString() == "31" })
        // The pause makes the second tap count as a new one, so it unlikes: the set empties and
        // the count drops back to 30.
        Thread.sleep(600)
        praise.performClick()
        assertTrue(AppDriver.waitFor { rule.server.state.starLikes.isEmpty() && praise.text.toString() == "30" })

        AppDriver.installWeChat()
        player.findViewById<View>(R.id.tv_discovery_video_share).performClick()
        assertTrue(AppDriver.shareToWeChat(player).getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/star/video?starVideoId=801"))
    }

    @Test
    fun anIdeaVideoPlaysWithOtherIdeasBesideIt() {
        val (main, page) = discovery()
        val list = page.findViewById<RecyclerView>(R.id.rv_discovery)
        assertTrue(AppDriver.waitFor { AppDriver.shows(list, "为什么要磨耳朵") })
        AppDriver.row(list, "为什么要磨耳朵")!!.performClick()
        val player = AppDriver.follow(main, DiscoveryVideoPlayActivity::class.java)
        assertTrue(AppDriver.waitFor { player.findViewById<TextView>(R.id.tv_exo_video_title).text.toString() == "为什么要磨耳朵" })
        // Two of the other ideas, never the one playing.
        val related = player.findViewById<RecyclerView>(R.id.rv_discovery_video_detail)
        val others = listOf("自然拼读怎么学", "在家怎么陪读", "动画怎么看", "绘本怎么读")
        // The list is laid out again on each check because the related videos arrive later.
        // Exactly two of the four other ideas must show.
        assertTrue(AppDriver.waitFor { AppDriver.layOut(related); AppDriver.texts(related).count { it in others } == 2 })
        assertFalse(AppDriver.texts(related).contains("为什么要磨耳朵"))
    }

    @Test
    fun pullingToRefreshWorksOnlyWhileTheBannerShows() {
        val (_, page) = discovery()
        val bar = page.findViewById<AppBarLayout>(R.id.appbarLayout_discovery)
        val refresh = page.findViewById<View>(R.id.swipeLayout)
        fun layOut() {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            page.layout(0, 0, 1080, 1920)
        }
        layOut()
        // Collapsing without animation and then laying out applies the new offset right away. With
        // the bar collapsed, refresh is disabled; expanding it enables refresh again.
        bar.setExpanded(false, false)
        layOut()
        assertFalse(refresh.isEnabled)
        bar.setExpanded(true, false)
        layOut()
        assertTrue(refresh.isEnabled)
    }
}
