/*
 * Immutable detail record for one commodity: identifiers, display text, coin price, stock and
 * exchange counts, and a purchase-limit flag with its limit.
 */
package com.telrilio.parent.module.shoppingmall.bean

data class ProductDetailResult(val commodityId: Int,val gameElementId: Int, val name: String, val imageUrl: String,
                               val intro: String, val coin: Int, val stock: Int, val exchange: Int,
                               val meExchangeCount: Int, val ownedCount: Int, val buyLimitFlag: Boolean,
                               val buyLimit: Int)
