/*
 * Int codes for the discovery list's section types; @IntDef lets lint restrict annotated Int
 * values to these six, and SOURCE retention keeps the annotation out of compiled classes.
 */
package com.telrilio.parent.module.discover

import androidx.annotation.IntDef

/**
 * @ClassName:      DiscoveryType
 */
@IntDef(
    DiscoveryType.IDEA_BANNER,
    DiscoveryType.STAR_BANNER,
    DiscoveryType.STAR_RECENT,
    DiscoveryType.STAR_WORKS,
    DiscoveryType.EDUCATION_IDEA,
    DiscoveryType.LEVEL_EFFECT
)
@Retention(AnnotationRetention.SOURCE)
annotation class DiscoveryType {
    companion object {
        const val IDEA_BANNER = 1
        const val STAR_BANNER = 2
        const val STAR_RECENT = 3
        const val STAR_WORKS = 8
        const val EDUCATION_IDEA = 6
        const val LEVEL_EFFECT = 7
    }
}
