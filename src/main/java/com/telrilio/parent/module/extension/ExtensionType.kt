/*
 * Integer tags for the three section types; the IntDef annotation lets lint flag other values, and
 * it is kept in source only.
 */
package com.telrilio.parent.module.extension

import androidx.annotation.IntDef

/**
 * 拓展类型，儿歌，动画，绘本
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(ExtensionType.CHILDSONG, ExtensionType.CARTOON, ExtensionType.PICBOOK)
annotation class ExtensionType {
    companion object {
        const val CHILDSONG = 1
        const val CARTOON = 2
        const val PICBOOK = 3
    }
}
