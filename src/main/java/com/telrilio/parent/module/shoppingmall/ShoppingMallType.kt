/*
 * Limits String mall-type values to the two constants below; SOURCE retention means lint checks
 * them, not the runtime.
 */
package com.telrilio.parent.module.shoppingmall

import androidx.annotation.StringDef

@StringDef(ShoppingMallType.VIRTUAL, ShoppingMallType.REALITY)
@Retention(AnnotationRetention.SOURCE)
annotation class ShoppingMallType {
    companion object {
        const val VIRTUAL = "虚拟"
        const val REALITY = "实物"
    }
}
