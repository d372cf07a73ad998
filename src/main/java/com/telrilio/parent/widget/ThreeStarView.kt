/*
 * Shows a row of three star images, each set to a full or an empty drawable. The constructor
 * inflates the images and reads the two drawables and an initial count from ThreeStarView
 * attributes, falling back to bundled drawables. It then calls setStarsNumber, and afterwards
 * callers change the count through setStarsNumber alone.
 */
package com.telrilio.parent.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.telrilio.parent.R

/**
 * 星星显示控件
 */
@SuppressLint("CustomViewStyleable")
class ThreeStarView(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * 空星状态
     */
    private var mEmptyStarDrawable: Drawable?

    /**
     * 满星状态
     */
    private var mFullStarDrawable: Drawable?

    /**
     * 星星的数量
     */
    private var mStarsNumber: Int

    /**
     * 星星控件集合
     */
    private lateinit var mStarViewList: Array<AppCompatImageView>

    init {
        val view = LayoutInflater.from(context).inflate(
                R.layout.view_three_star,
                this,
                true
        )
        // This array must be filled before setStarsNumber runs below, because that call indexes
        // into it.
        mStarViewList = arrayOf(
                view.findViewById(R.id.iv_1_three_star_view),
                view.findViewById(R.id.iv_2_three_star_view),
                view.findViewById(R.id.iv_3_three_star_view)
        )

        // The indexes read below are positions within the ThreeStarView styleable; defStyleAttr
        // supplies values the layout does not set.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ThreeStarView, defStyleAttr, 0)
        // index 1: full star drawable
        mFullStarDrawable = typedArray.getDrawable(1)
        if (mFullStarDrawable == null) {
            // 默认的满填充状态
            mFullStarDrawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_picbook_full_star)
        }

        // index 0: empty star drawable
        mEmptyStarDrawable = typedArray.getDrawable(0)
        if (mEmptyStarDrawable == null) {
            // 默认的空填充状态
            mEmptyStarDrawable =
                    AppCompatResources.getDrawable(context, R.drawable.ic_picbook_empty_star)
        }

        // index 2: initial number of stars
        mStarsNumber = typedArray.getInt(2, 0)
        // mStarsNumber records only the XML value; later setStarsNumber calls do not update it.
        setStarsNumber(mStarsNumber)
        typedArray.recycle()

    }

    /**
     * 设置星星的数量
     */
    fun setStarsNumber(number: Int?) {
        val length = mStarViewList.size
        for (i in 0 until length) {
            // Stars before index number are full and the rest are empty: 2 fills the first two,
            // null or any value at or below 0 leaves all empty, and 3 or more fills all three.
            mStarViewList[i].setImageDrawable(if (i < (number ?: 0)) mFullStarDrawable else mEmptyStarDrawable)
        }
    }
}
