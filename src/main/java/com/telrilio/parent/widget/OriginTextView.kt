package com.telrilio.parent.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 使用系统原本字体(不用应用字体)的 TextView, 用于英文剧集名等。
 */
class OriginTextView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = Typeface.DEFAULT
    }
}
