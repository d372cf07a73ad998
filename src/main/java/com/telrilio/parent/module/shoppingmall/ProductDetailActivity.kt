/*
 * Shows one product's details and lets the user exchange it. Callers open it through start(),
 * which packs a ProductInfo and a mall-type string into the Intent, and lazy properties read them
 * back. onCreate first fills the views from the passed ProductInfo, then requests fresh detail
 * from ShoppingMallModel and overwrites the same views on success. The exchange button sends an
 * exchange request; on success it posts a ProductExchangeEvent over EventBus and, depending on
 * mall type, shows a toast and may post HeadwearChanged. Both requests are bound to DESTROY, so
 * their callbacks stop once the activity is destroyed.
 */
package com.telrilio.parent.module.shoppingmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.telrilio.parent.R
import com.telrilio.parent.event.HeadwearChanged
import com.telrilio.parent.event.ProductExchangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.shoppingmall.bean.ProductDetailResult
import com.telrilio.parent.module.shoppingmall.bean.ProductInfo
import com.telrilio.parent.module.shoppingmall.model.ShoppingMallModel
import com.telrilio.parent.utils.loadImage
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus

class ProductDetailActivity : BaseActivity() {

    companion object {
        const val PRODUCT = "product"
        /**
         * mallType should equal one of the literals that exchange() compares against; any other
         * value takes the same path as the fallback literal.
         */
        fun start(context: Context, productInfo: ProductInfo, mallType: String) {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra(PRODUCT, productInfo)
            intent.putExtra("mall_type", mallType)
            context.startActivity(intent)
        }
    }

    /**
     * The cast throws if the extra is missing or is not a ProductInfo; since the property is lazy,
     * this happens at first access, inside initView.
     */
    val mProductInfo: ProductInfo by lazy { intent.getParcelableExtra<Parcelable>(PRODUCT) as ProductInfo }
    /**
     * This fallback literal is also the value that exchange() tests when it builds the event flag.
     */
    private val mMallType: String by lazy { intent.getStringExtra("mall_type") ?: "\u865a\u62df" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_product_detail)
        setCenterTitle("\u5546\u54c1\u8be6\u60c5")
        // initView runs before the fetch, so cached list data is visible at once and is then
        // replaced by the server result.
        initView()
        fetchProductDetail()
        findViewById<AppCompatButton>(R.id.btn_product_exchange)
            .setOnClickListener { exchange(mProductInfo.commodityId) }
    }

    private fun fetchProductDetail() {
        ShoppingMallModel.getProductDetail(mProductInfo.commodityId)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ProductDetailResult>(getProgressDialog()) {
                override fun onSuccess(t: ProductDetailResult?) {
                    // If the result is null, the safe calls and string templates print the text
                    // "null" rather than leaving the field empty.
                    findViewById<TextView>(R.id.tv_product_cost).text = t?.coin.toString()
                    findViewById<TextView>(R.id.tv_product_name).text = t?.name
                    findViewById<TextView>(R.id.tv_product_desc).text = t?.intro
                    findViewById<TextView>(R.id.tv_product_stock).text = "\u5e93\u5b58 ${t?.stock}"
                    findViewById<TextView>(R.id.tv_exchange_count).text = "\u5df2\u5151\u6362 ${t?.meExchangeCount}"
                    // The purchase limit is only filled here, so it keeps the layout's default
                    // text until this request succeeds.
                    findViewById<TextView>(R.id.tv_product_extro).text = "\u9650\u8d2d\u6570\u91cf ${t?.buyLimit}"
                }
            })
    }

    private fun initView() {
        val ivAlbum = findViewById<ImageView>(R.id.iv_product_album)
        ivAlbum.loadImage(mProductInfo.imageUrl)
        findViewById<TextView>(R.id.tv_product_cost).text = mProductInfo.coin.toString()
        findViewById<TextView>(R.id.tv_product_name).text = mProductInfo.name
        findViewById<TextView>(R.id.tv_product_desc).text = mProductInfo.intro
        findViewById<TextView>(R.id.tv_product_stock).text = "\u5e93\u5b58 ${mProductInfo.stock}"
        // This view shows the list's exchange count, but the fetch later replaces it with
        // meExchangeCount.
        findViewById<TextView>(R.id.tv_exchange_count).text = "\u5df2\u5151\u6362 ${mProductInfo.exchange}"
    }

    private fun exchange(commodityId: Int) {
        ShoppingMallModel.exchangeProduct(commodityId)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>(getProgressDialog("\u5151\u6362\u4e2d...")) {
                override fun onSuccess(any: Any?) {
                    // The flag is true only when the mall type equals the fallback literal.
                    EventBus.getDefault().post(ProductExchangeEvent(mMallType == "\u865a\u62df"))
                    // Only this exact literal gets the first toast; the fallback literal and any
                    // other value go to the else branch, which also posts HeadwearChanged.
                    if (mMallType == "\u5b9e\u7269") {
                        ToastUtil.toast(this@ProductDetailActivity, "\u5151\u6362\u6210\u529f\uff01\u8bf7\u8054\u7cfb\u6821\u533a\u8001\u5e08\u9886\u53d6\u54e6")
                    } else {
                        ToastUtil.toast(this@ProductDetailActivity, "\u5151\u6362\u6210\u529f")
                        EventBus.getDefault().post(HeadwearChanged())
                    }
                }
            })
    }

}
