/*
 * Text view that sets its typeface to FontLoader.hyzy55. The shorter constructors chain into the
 * three-argument one, so the font is applied once on every construction path.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.telrilio.parent.utils.FontLoader

class TinyTextView : androidx.appcompat.widget.AppCompatTextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        setTypeface(FontLoader.hyzy55)
    }
}
