/*
 * Holds one page of ProductInfo items with current, pages, size and total counters.
 */
package com.telrilio.parent.module.shoppingmall.bean

data class ProductsResult(val current: Int,val pages: Int,val records: List<ProductInfo>,
                          val searchCount: Boolean,val size: Int, val total: Int)
