/*
 * Holds one page of a paged list response: records plus paging counters.
 */
package com.telrilio.parent.common

open class BasePageListResponse<T>(
    val current: Int,
    val pages: Int,
    val records: MutableList<T>,
    val searchCount: Boolean,
    val size: Int,
    val total: Int,
)
