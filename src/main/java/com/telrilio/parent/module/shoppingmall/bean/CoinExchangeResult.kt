/*
 * Carries a list of CoinExchangeRecord items with current, pages, size and total counters.
 */
package com.telrilio.parent.module.shoppingmall.bean

data class CoinExchangeResult(val current: Int,val pages: Int,val records: List<CoinExchangeRecord>,
                         val searchCount: Boolean,val size: Int, val total: Int)
