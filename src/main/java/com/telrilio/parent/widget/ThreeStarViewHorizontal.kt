/*
 * Shows a row of three star images in which the first N use the full-star drawable and the rest
 * use the empty-star drawable. The constructor inflates the layout into this view, collects the
 * three image views, and reads both drawables and the starting count from styled attributes,
 * falling back to bundled star drawables. It then applies that count, and setStarsNumber can
 * redraw the row at any later time.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat

import com.telrilio.parent.R

/**
 * Describe: .通用三星控件
 * @property mFullStarDrawable Drawable
 * @property mEmptyStarDrawable Drawable
 * @property mStarViewList Array<AppCompatImageView>
 * @property mStarsNumber Int
 */
class ThreeStarViewHorizontal : LinearLayoutCompat {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_three_star_horizontal, this, true)
        mStarViewList = arrayOf(
            view.findViewById(R.id.iv_1_three_star_view),
            view.findViewById(R.id.iv_2_three_star_view),
            view.findViewById(R.id.iv_3_three_star_view)
        )
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.ThreeStarView)
        mFullStarDrawable =
            a.getDrawable(1)
                ?: AppCompatResources.getDrawable(
                    context,
                    R.drawable.ic_picbook_full_star
                )
        mEmptyStarDrawable =
            a.getDrawable(0)
                ?: AppCompatResources.getDrawable(
                    context,
                    R.drawable.ic_picbook_empty_star
                )
        // A missing count attribute defaults to 0, which draws all three stars empty.
        mStarsNumber = a.getInt(2, 0)
        setStarsNumber(mStarsNumber)
        // All attribute reads finish before the recycle, because the TypedArray cannot be used
        // after this call.
        a.recycle()
    }

    /**
     * These property initializers run before the secondary constructor body, so the values
     * assigned in the constructor are not overwritten by these defaults.
     */
    private var mFullStarDrawable: Drawable? = null
    private var mEmptyStarDrawable: Drawable? = null
    private lateinit var mStarViewList: Array<AppCompatImageView>
    private var mStarsNumber = 0

    /**
     * Sets stars number.
     * @param number Int?
     */
    fun setStarsNumber(number: Int?){
        for (i in mStarViewList.indices) {
           // Null counts as 0. For example, number = 2 fills indices 0 and 1 and leaves index 2
           // empty, while any value of 3 or more fills all three.
           mStarViewList[i].setImageDrawable(if (i < (number?:0)) mFullStarDrawable else mEmptyStarDrawable)
        }
    }
}
