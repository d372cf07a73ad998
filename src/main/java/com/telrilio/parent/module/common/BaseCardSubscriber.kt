/*
 * Looks up its card once at construction by type; item stays null when the adapter holds no card
 * of that type.
 */
package com.telrilio.parent.module.common

import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.bean.CardEntity

abstract class BaseCardSubscriber<T>(@BaseViewHolderType cardType:Int,val cardAdapter: CardAdapter) : BaseSubscriber<T>() {
    var item : CardEntity? = cardAdapter.getDataByType(cardType)

    override fun onSuccess(data: T?) {
    }
}
