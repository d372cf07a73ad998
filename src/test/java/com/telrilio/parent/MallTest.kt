package com.telrilio.parent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.telrilio.parent.module.common.IndexFragment
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.shoppingmall.ProductDetailActivity
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.shoppingmall.ShoppingMallFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The coin mall from the home tab's coins, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MallTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val rule = StandInServerRule()
    }

    private val leo get() = standin.State.child(rule.server.state.userByMobile("13800000002"), 201)

    /** Leo with 300 coins and his two headwear opens the mall from the home tab. */
    private fun mall(): ShoppingMallActivity {
        leo.addProperty("coinQuantity", 300)
        leo.add("headwearIds", JsonArray().apply { add(1); add(2) })
        val main = AppDriver.follow(AppDriver.passwordLogin("13800000002", "654321"), MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()
        assertTrue(AppDriver.waitFor { home.findViewById<View>(R.id.layout_coin) != null })
        Thread.sleep(600)
        home.findViewById<View>(R.id.layout_coin).performClick()
        val mall = AppDriver.follow(main, ShoppingMallActivity::class.java)
        assertTrue(AppDriver.waitFor { mall.findViewById<TextView>(R.id.tv_account)?.text?.toString() == "300" })
        return mall
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Opens the detail of the headwear with the name from the mall's first tab. */
    private fun detail(mall: ShoppingMallActivity, name: String): ProductDetailActivity {
        val list = mall.supportFragmentManager.fragments.first { it is ShoppingMallFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppDriver.waitFor { rows(list).any { row -> AppDriver.texts(row).contains(name) } })
        Thread.sleep(600)
        rows(list).first { row -> AppDriver.texts(row).contains(name) }.findViewById<View>(R.id.tv_detail).performClick()
        return AppDriver.follow(mall, ProductDetailActivity::class.java)
    }

    @Test
    fun aHeadwearBoughtWithCoinsBecomesTheChilds() {
        val mall = mall()
        val star = detail(mall, "小星星")
        Thread.sleep(600)
        star.findViewById<View>(R.id.btn_product_exchange).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("兑换成功") })
        assertEquals(200L, leo.get("coinQuantity").asLong)
        assertTrue(standin.State.owns(leo, "headwearIds", 3))
    }

    @Test
    fun aBalanceTooSmallGetsTheServersMessageAndKeepsTheCoins() {
        val crown = detail(mall(), "金皇冠")
        Thread.sleep(600)
        crown.findViewById<View>(R.id.btn_product_exchange).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.showedToast("金币不足，快去完成任务赚金币吧") })
        assertEquals(300L, leo.get("coinQuantity").asLong)
        assertTrue(!standin.State.owns(leo, "headwearIds", 4))
    }
}
