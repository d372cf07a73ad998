/*
 * Immutable value holding one record's flags, optional description, creation-time text and
 * quantity.
 */
package com.telrilio.parent.module.shoppingmall.bean

data class CoinExchangeRecord(val commodityPhysicalFlag: Boolean, val consumeFlag: Boolean,
                         val description: String?, val gmtCreateText: String, val quantity: Int)
