/*
 * A source-only int annotation that restricts annotated values to four named list-row kinds,
 * numbered 1 through 4.
 */
package com.telrilio.parent.module.discover

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
        DiscoveryIdeaListType.BANNER,
        DiscoveryIdeaListType.LIST,
        DiscoveryIdeaListType.EFFECT,
        DiscoveryIdeaListType.STAR
)
annotation class DiscoveryIdeaListType {
    companion object {
        const val BANNER = 1
        const val LIST = 2
        const val EFFECT = 3
        const val STAR = 4
    }
}
