package com.telrilio.parent.module.user

/**
 * Holds one cache entry's type code, display title and size.
 */
data class CacheInfo(val cacheType: Int, val title: String, val cacheSize: Long)
