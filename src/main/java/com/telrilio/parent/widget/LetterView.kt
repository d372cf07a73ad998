/*
 * Shows a numeric badge from an inflated layout. The text is capped at 99+, and the badge is
 * hidden for null, zero or negative counts.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.telrilio.parent.R

class LetterView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val letterNum: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_study_letter, this)
        letterNum = findViewById(R.id.tv_num)
    }

    /**
     * Hiding also clears the text, and a positive count always rewrites it before showing. For
     * example, 150 shows 99+, 99 shows 99, and 0 or null hides the badge.
     */
    fun setLetterNum(num: Int?) {
        if (num != null) {
            if (num > 0) {
                letterNum.visibility = View.VISIBLE
                if (num > 99) {
                    letterNum.text = "99+"
                } else {
                    letterNum.text = num.toString()
                }
            } else {
                letterNum.text = ""
                letterNum.visibility = View.GONE
            }
        } else {
            letterNum.text = ""
            letterNum.visibility = View.GONE
        }
    }

}
