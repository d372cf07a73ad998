package com.telrilio.parent.event

/**
 * 购买礼品成功后刷新视图
 * */
class ProductExchangeEvent @JvmOverloads constructor(val isHeadwear: Boolean = false)
