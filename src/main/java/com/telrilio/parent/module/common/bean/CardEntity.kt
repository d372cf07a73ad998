/*
 * Card state object. Its type, title and icon are fixed at construction, and viewType picks the
 * display state, starting at the value the holder treats as loading. The mutable body fields carry
 * the data the card shows.
 */
package com.telrilio.parent.module.common.bean

import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.module.user.bean.Child

/**
 * Description:卡片数据实体
 */
data class CardEntity(val type: Int,
                      val title: String? = null,
                      val drawableResId: Int? = null,
                      // 默认为加载中状态
                      var viewType: Int = 2147483640) {
    
    var child: Child? = null
    
    var todayTaskEntity: TodayTaskEntity? = null
    
    var checkInfo: CheckInfo? = null
    
    var monthTest: MonthTest? = null
    
    var coursePlan: CoursePlan? = null
    
    var studyLetterNum: Int = 0
    
    /**
     * Equality and hash use only type, so two cards of the same type are equal whatever their
     * title, viewType or data. For example, indexOf(CardEntity(4)) finds an existing type 4 card.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        
        other as CardEntity
        
        if (type != other.type) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        return type
    }
    
    override fun toString(): String {
        return "CardEntity(type=$type, title=$title, drawableResId=$drawableResId, viewType=$viewType)"
    }
}
