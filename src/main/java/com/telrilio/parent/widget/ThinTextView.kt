/*
 * Applies the FontLoader.hyzy65 typeface to this text view at construction, whether it is created
 * in code or inflated.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telrilio.parent.utils.FontLoader

class ThinTextView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = FontLoader.hyzy65
    }
}
