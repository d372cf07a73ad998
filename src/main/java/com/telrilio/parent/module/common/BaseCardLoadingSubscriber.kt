/*
 * Marks the subscriber's card with the loading viewType at construction and refreshes the adapter.
 * On failure it marks the card with the failed viewType. onSuccess leaves viewType unchanged.
 */
package com.telrilio.parent.module.common

import com.telrilio.parent.module.common.bean.CardEntity

abstract class BaseCardLoadingSubscriber<T>(@BaseViewHolderType cardType:Int, cardAdapter: CardAdapter)
    : BaseCardSubscriber<T>(cardType,cardAdapter) {

    init {
        this.item?.viewType = 2147483640//加载中
        cardAdapter.notifyDataChanged()
    }

    override fun onSuccess(data: T?) {
    }

    override fun onFail(throwable: Throwable?) {
        super.onFail(throwable)
        item?.viewType = 2147483639//加载失败
        cardAdapter.notifyDataSetChanged()
    }

}
