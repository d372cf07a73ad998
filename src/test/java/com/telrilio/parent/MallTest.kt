package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.module.common.MeFragment
import com.telrilio.parent.module.shoppingmall.CoinExchangeRecordActivity
import com.telrilio.parent.module.shoppingmall.ProductDetailActivity
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.shoppingmall.ShoppingMallFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** The coin mall from the me tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MallTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private val leo get() = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)

    /** Leo's coin mall, opened from the me tab, with its balance shown. */
    private fun mall(coins: Int): ShoppingMallActivity {
        leo.addProperty("coinQuantity", coins)
        val (main, me) = AppDriver.leoOnTab(R.id.tab_view_mine, MeFragment::class.java)
        // From here time goes on only as the test lets it: the mall's app bar moves its mask on every layout.
        ShadowChoreographer.setPaused(true)
        Thread.sleep(600)
        me.findViewById<View>(R.id.layout_mall).performClick()
        val mall = AppDriver.follow(main, ShoppingMallActivity::class.java)
        assertTrue(AppDriver.playUntil(3) { mall.findViewById<TextView>(R.id.tv_account).text.toString() == "$coins" })
        return mall
    }

    @Test
    fun aHeadwearIsExchangedForCoinsAndADearerOneGetsTheServersAnswer() {
        leo.remove("headwearIds")
        val mall = mall(150)
        assertTrue(AppDriver.playUntil(3) { mall.supportFragmentManager.fragments.any { it is ShoppingMallFragment && it.view != null } })
        val list = mall.supportFragmentManager.fragments.first { it is ShoppingMallFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.playUntil(3) { AppDriver.shows(list, "小星星", "金皇冠") })

        AppDriver.row(list, "小星星")!!.findViewById<View>(R.id.tv_detail).performClick()
        val star = AppDriver.follow(mall, ProductDetailActivity::class.java)
        assertTrue(AppDriver.waitFor { star.findViewById<TextView>(R.id.tv_product_cost).text.toString() == "100" })
        Thread.sleep(600)
        star.findViewById<View>(R.id.btn_product_exchange).performClick()
        assertTrue(AppDriver.playUntil(5) { ShadowToast.showedToast("兑换成功") })
        assertEquals(50, leo.get("coinQuantity").asInt)
        assertTrue(standin.State.owns(leo, "headwearIds", 3))
        // The mall's balance follows.
        assertTrue(AppDriver.playUntil(3) { mall.findViewById<TextView>(R.id.tv_account).text.toString() == "50" })

        Thread.sleep(600)
        AppDriver.layOut(list)
        AppDriver.row(list, "金皇冠")!!.findViewById<View>(R.id.tv_detail).performClick()
        val crown = AppDriver.follow(mall, ProductDetailActivity::class.java)
        assertTrue(AppDriver.waitFor { crown.findViewById<TextView>(R.id.tv_product_cost).text.toString() == "1000" })
        Thread.sleep(600)
        crown.findViewById<View>(R.id.btn_product_exchange).performClick()
        assertTrue(AppDriver.playUntil(5) { ShadowToast.showedToast("金币不足，快去完成任务赚金币吧") })
        assertEquals(50, leo.get("coinQuantity").asInt)
    }

    @Test
    fun theCoinHistoryListsWhatWasGainedAndSpent() {
        rule.server.state.coinRecords.remove(201)
        rule.server.state.addCoins(leo, 20, "完成今日任务", false)
        rule.server.state.addCoins(leo, -50, "贴纸一套", true)
        val mall = mall(70)
        Thread.sleep(600)
        mall.findViewById<View>(R.id.tv_history).performClick()
        val history = AppDriver.follow(mall, CoinExchangeRecordActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.playUntil(3) { AppDriver.shows(list, "完成今日任务", "+20", "贴纸一套", "-50") })
    }
}
