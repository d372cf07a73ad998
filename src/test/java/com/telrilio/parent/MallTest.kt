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
import org.junit.After
import org.junit.Before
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
    private lateinit var leoBefore: com.google.gson.JsonObject

    /** Leo's coins and headwear as they were, for the other tests. */
    @Before
    fun keep() {
        leoBefore = leo.deepCopy()
    }

    @After
    fun restore() {
        val child = leo
        child.keySet().toList().forEach { child.remove(it) }
        leoBefore.entrySet().forEach { child.add(it.key, it.value) }
    }

    /** Leo's coin mall, opened from the me tab, with its balance shown. */
    private fun mall(coins: Int): ShoppingMallActivity {
        leo.addProperty("coinQuantity", coins)
        val (main, me) = AppDriver.leoOnTab(R.id.tab_view_mine, MeFragment::class.java)
        // From here time goes on only as the test lets it: the mall's app bar moves its mask on every layout.
        ShadowChoreographer.setPaused(true)
        Thread.sleep(600)
        me.findViewById<View>(R.id.layout_mall).performClick()
        val mall = AppDriver.follow(main, ShoppingMallActivity::class.java)
        assertTrue(AppDriver.playUntil(120) { mall.findViewById<TextView>(R.id.tv_account).text.toString() == "$coins" })
        return mall
    }

    /** Opens the product's page from its row in the list, and asks to exchange it once its cost shows. */
    private fun exchange(mall: ShoppingMallActivity, list: RecyclerView, name: String, cost: Int) {
        Thread.sleep(600)
        AppDriver.layOut(list)
        AppDriver.row(list, name)!!.findViewById<View>(R.id.tv_detail).performClick()
        val product = AppDriver.follow(mall, ProductDetailActivity::class.java)
        assertTrue(AppDriver.waitFor { product.findViewById<TextView>(R.id.tv_product_cost).text.toString() == "$cost" })
        Thread.sleep(600)
        product.findViewById<View>(R.id.btn_product_exchange).performClick()
    }

    @Test
    fun aHeadwearIsExchangedForCoinsAndADearerOneGetsTheServersAnswer() {
        val mall = mall(150)
        assertTrue(AppDriver.playUntil(120) { mall.supportFragmentManager.fragments.any { it is ShoppingMallFragment && it.view != null } })
        val list = mall.supportFragmentManager.fragments.first { it is ShoppingMallFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.playUntil(120) { AppDriver.shows(list, "小星星", "金皇冠") })

        exchange(mall, list, "小星星", 100)
        assertTrue(AppDriver.playUntil(120) { ShadowToast.showedToast("兑换成功") })
        assertEquals(50, leo.get("coinQuantity").asInt)
        assertTrue(standin.State.owns(leo, "headwearIds", 3))
        // The mall's balance follows.
        assertTrue(AppDriver.playUntil(120) { mall.findViewById<TextView>(R.id.tv_account).text.toString() == "50" })

        // The list reloads after the exchange, leaving out what Leo owns, as the filter does from the start.
        val ownedLeftOut = { AppDriver.shows(list, "金皇冠") && !AppDriver.texts(list).contains("小星星") }
        assertTrue(AppDriver.playUntil(120) { ownedLeftOut() })
        // The filter's own reload ends before it is taken off, so its answer can't land after the next one.
        val filter = mall.findViewById<android.widget.CheckBox>(R.id.cb_own_filter)
        val refreshing = (list.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout)::isRefreshing
        filter.isChecked = true
        assertTrue(AppDriver.playUntil(120) { !refreshing() && ownedLeftOut() })
        filter.isChecked = false
        assertTrue(AppDriver.playUntil(120) { !refreshing() && AppDriver.shows(list, "小星星", "金皇冠") })

        exchange(mall, list, "金皇冠", 1000)
        assertTrue(AppDriver.playUntil(120) { ShadowToast.showedToast("金币不足，快去完成任务赚金币吧") })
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
        assertTrue(AppDriver.playUntil(120) { AppDriver.shows(list, "完成今日任务", "+20", "贴纸一套", "-50") })
    }
}
