/*
 * Overlays a frame image on top of an avatar image, both inflated from one layout into this
 * FrameLayout. The constructor reads a size from the styled attributes, and onMeasure then forces
 * the avatar's layout width and height to that size before the normal FrameLayout measure pass.
 * When no size was set, it uses four fifths of the offered width instead. The setters only pass
 * URLs or a Child to the image loading helpers.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.utils.getHeadPlaceholder
import com.telrilio.parent.utils.loadImage
import com.telrilio.parent.utils.loadImage4Child

class HeadwearAvatar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val mIvAvatar: ShapeableImageView
    val mIvFrame: ImageView
    var mAvatarRadius: Int = 0

    init {
        val parentView =
            LayoutInflater.from(context).inflate(R.layout.view_avatar_with_headwear, this)
        mIvAvatar = parentView.findViewById(R.id.iv_headwear_avatar)
        mIvFrame = parentView.findViewById(R.id.iv_headwear_frame)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadwearAvatar)
        // first attribute of the HeadwearAvatar styleable
        mAvatarRadius = typedArray.getDimension(0, 0F).toInt()
        typedArray.recycle()
    }

    /**
     * With no child, both helpers receive null, because the frame URL is read through a safe call.
     */
    fun setAvatarByChild(child: Child? = null) {
        mIvAvatar.loadImage4Child(child)
        mIvFrame.loadImage(child?.avatarFrameUrl)
    }

    fun setFrame(frameUrl: String) {
        mIvFrame.loadImage(frameUrl)
    }

    /**
     * Loads only the avatar and leaves the frame untouched. Gender only selects the placeholder
     * and defaults to MAN.
     */
    fun setAvatarOnly(avatarUrl: String?, gender: Gender = Gender.MAN) {
        mIvAvatar.loadImage(avatarUrl, getHeadPlaceholder(gender))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Once derived, the size is kept, so later passes reuse the first width: a first width of
        // 100 px gives 80 px even if the view grows later.
        if (mAvatarRadius == 0) {
            mAvatarRadius = widthSize * 4 / 5
        }
        var layoutParams = mIvAvatar.layoutParams
        // Layout params are reassigned only when they change, because setting them requests a new
        // layout and doing it on every pass would keep scheduling layouts.
        if (layoutParams.width != mAvatarRadius || layoutParams.height != mAvatarRadius) {
            layoutParams.width = mAvatarRadius
            layoutParams.height = mAvatarRadius
            mIvAvatar.layoutParams = layoutParams
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Measured sizes are only valid after super.onMeasure, so these logs come after it.
        Log.d("WQF2", "mIvAvatar = ${mIvAvatar.measuredWidth} ")
        Log.d("WQF2", "mIvHeadwear = ${mIvFrame.measuredWidth} ")

        Log.d("WQF2", "widthMode=$widthMode widthSize=$widthSize")
        Log.d("WQF2", "heightMode=$heightMode heightSize=$heightSize")
        Log.d(
            "WQF2",
            "onMeasure: MeasureSpec.EXACTLY=${MeasureSpec.EXACTLY} MeasureSpec.AT_MOST=${MeasureSpec.AT_MOST}"
        )
    }
}
