/*
 * Lists the three section kinds of the picture-book hall list as int constants, checked at compile
 * time through IntDef.
 */
package com.telrilio.parent.module.extension

import androidx.annotation.IntDef

@IntDef(PicbookCategoryType.CATEGORY_RECENT, PicbookCategoryType.CATEGORY_INST, PicbookCategoryType.CATEGORY_NORMAL)
@Retention(AnnotationRetention.SOURCE)
annotation class PicbookCategoryType {
    companion object {
        const val CATEGORY_RECENT = 1 //最近观看
        const val CATEGORY_INST = 2//自研绘本
        const val CATEGORY_NORMAL = 3//正常分类
    }
}
