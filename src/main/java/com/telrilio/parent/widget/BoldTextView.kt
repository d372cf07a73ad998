/*
 * Text view whose init sets its typeface to FontLoader.hyzy85, replacing any typeface set from
 * layout attributes.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telrilio.parent.utils.FontLoader

/**
 * 加粗字体
 */
class BoldTextView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = FontLoader.hyzy85
    }
}
