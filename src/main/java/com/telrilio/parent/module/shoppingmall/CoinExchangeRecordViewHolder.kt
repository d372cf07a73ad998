/*
 * Fills one coin record row with a title, a signed and coloured amount, a marker shown only for
 * physical goods, and the creation date text.
 */
package com.telrilio.parent.module.shoppingmall

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.module.shoppingmall.bean.CoinExchangeRecord
import com.melmemex.widget.BaseViewHolder
import kotlinx.android.synthetic.main.item_coin_exchange_record.view.*

/**
 * <pre>
 *     desc   : 兑换记录
 * </pre>
 */
class CoinExchangeRecordViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<CoinExchangeRecord>(resId, parent) {
    override fun bind(item: CoinExchangeRecord, position: Int) {
        super.bind(item, position)
        // If the description is null, the title falls back to "###".
        itemView.tv_title.text = item.description ?: "###"
        // A consumed record shows in red with a minus sign, so quantity 50 reads "-50". Otherwise
        // it shows in green as "+50".
        if (item.consumeFlag) {
            itemView.tv_coin.setTextColor(ContextCompat.getColor(context, R.color.red_light))
            itemView.tv_coin.text = "-${item.quantity}"
        } else {
            itemView.tv_coin.setTextColor(ContextCompat.getColor(context, R.color.text_green))
            itemView.tv_coin.text = "+${item.quantity}"
        }
        // Both branches set the visibility because rows are recycled. A marker left visible by a
        // previous item would otherwise remain.
        if (item.commodityPhysicalFlag) {
            itemView.tv_alter.visibility = View.VISIBLE
        } else {
            itemView.tv_alter.visibility = View.GONE
        }
        itemView.tv_date.text = item.gmtCreateText
    }
}
