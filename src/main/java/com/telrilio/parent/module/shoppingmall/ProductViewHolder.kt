/*
 * Binds one ProductInfo to a row in the mall list. init looks up the child views once and stores
 * them in lateinit fields. bind then fills those fields: it loads a rounded image, sets the text,
 * and shows either the exchanged count or the stock depending on shoppingMallType.
 */
package com.telrilio.parent.module.shoppingmall

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.telrilio.parent.R
import com.telrilio.parent.module.shoppingmall.bean.ProductInfo
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseViewHolder

class ProductViewHolder(resId: Int, parent: ViewGroup, val shoppingMallType: String)
    : BaseViewHolder<ProductInfo>(resId, parent) {
    /**
     * These are assigned only in init, so calling bind before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivPic: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvDesc: TextView
    lateinit var tvStock: TextView
    lateinit var tvCoin: TextView
    lateinit var tvDetail: TextView

    override fun init(context: Context) {
        super.init(context)
        ivPic = itemView.findViewById<AppCompatImageView>(R.id.iv_pic)
        tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)
        tvStock = itemView.findViewById<AppCompatTextView>(R.id.tv_stock)
        tvCoin = itemView.findViewById<AppCompatTextView>(R.id.tv_coin)
        tvDetail = itemView.findViewById<AppCompatTextView>(R.id.tv_detail)
    }

    override fun bind(item: ProductInfo, position: Int) {
        super.bind(item, position)
        // A null imageUrl is passed as an empty string.
        ivPic.loadRound(item.imageUrl ?: "", null, R.dimen.corner8)
        tvTitle.text = item.name
        tvDesc.text = item.intro
        // This is an exact string match; any other mall type shows stock instead.
        if (shoppingMallType == "\u865a\u62df") {
            tvStock.text = "\u5df2\u5151\u6362\uff1a${item.exchange}"
        } else {
            tvStock.text = "\u5e93\u5b58\uff1a${item.stock}"
        }
        tvCoin.text = item.coin.toString()
        // This runs on every bind, so the detail view is registered as a child click target again
        // each time the holder is reused.
        addOnChildItemClickListener(tvDetail)
    }
}
