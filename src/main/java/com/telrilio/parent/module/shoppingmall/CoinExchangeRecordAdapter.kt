/*
 * Adapter for coin exchange records. Each row is created from the item_coin_exchange_record
 * layout, and CoinExchangeRecordViewHolder fills it in.
 */
package com.telrilio.parent.module.shoppingmall

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.shoppingmall.bean.CoinExchangeRecord
import com.melmemex.widget.BaseRecyclerAdapter

class CoinExchangeRecordAdapter : BaseRecyclerAdapter<CoinExchangeRecord, CoinExchangeRecordViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): CoinExchangeRecordViewHolder {
        return CoinExchangeRecordViewHolder(R.layout.item_coin_exchange_record, parent)
    }
}
