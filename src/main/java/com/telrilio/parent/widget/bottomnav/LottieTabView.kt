/*
 * Bottom-navigation tab that pairs a Lottie animation with a text label. It reads its icon,
 * animation path, image folder, label, colors, text size and initial selected and bulge flags from
 * styled attributes. The init block reads these attributes, inflates the layout and then applies
 * selected() or unSelected() for the starting state. selected() enlarges and lifts the icon, plays
 * the animation and recolors the label, while unSelected() reverses all three and shows the static
 * icon. isSelect and startRun keep repeated calls from replaying effects, and clicks are passed to
 * the observer set through observeLottieClick.
 */
package com.telrilio.parent.widget.bottomnav

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R

/**
 * 动画tab
 */
class LottieTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The size is in pixels, since it is applied with COMPLEX_UNIT_PX.
     */
    private var mTextSize = 0f

    /**
     * 正常状态下的文字颜色
     */
    private var mTextNormalColor = 0

    /**
     * 选中状态下的文字颜色
     */
    private var mTextSelectColor = 0

    private var mLayoutNav: LinearLayout? = null
    private var mLottieView: LottieAnimationView? = null
    private var mTabNameView: TextView? = null
    private var tabAnimView: TabAnimView? = null
    private var mIconNormal: Drawable? = null
    private var mAnimationPath: String? = null
    private var mLottieImagePath: String? = null// 动画图片
    private var mTabName: String? = null
    private var isSelect = false
    private var isBulge = false//凸起

    /**
     * A value of 1 means the next selected() plays the Lottie animation. selected() sets it to 2,
     * and only unSelected() resets it, so a second selected() in a row does nothing visible.
     */
    private var startRun = 1

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ui_LottieTabView)
        mTextNormalColor = typedArray.getColor(5, -0x1000000)
        mTextSelectColor = typedArray.getColor(6, -0xffff01)
        mTextSize = typedArray.getDimension(7, ConvertUtils.dp2px(5f).toFloat())
        mIconNormal = typedArray.getDrawable(0)
        mAnimationPath = typedArray.getString(2)
        mLottieImagePath = typedArray.getString(1)
        mTabName = typedArray.getString(3)
        isSelect = typedArray.getBoolean(4, false)
        isBulge = typedArray.getBoolean(8, false)
        typedArray.recycle()
        initView(context)
    }

    private fun initView(context: Context) {
        // Because the parent is null, the root's layout_ attributes are not applied, and addView
        // gives the inflated view default FrameLayout params.
        val view = LayoutInflater.from(context).inflate(R.layout.lottie_tab_view, null, false)
        mLayoutNav = view.findViewById(R.id.layout_nav)
        mLottieView = view.findViewById(R.id.animation_view)
        // A repeat count of 0 makes the animation play once per selection.
        mLottieView?.repeatCount = 0//设置默认不重复
        mLottieView?.setAnimation(mAnimationPath)
        mLottieView?.imageAssetsFolder = mLottieImagePath
        mTabNameView = view.findViewById(R.id.tab_name)
        tabAnimView = view.findViewById(R.id.tab_anim_view)
        mTabNameView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        mTabNameView?.setTextColor(mTextNormalColor)
        mTabNameView?.text = mTabName
        addView(view)
        // When the tab starts selected, isSelect is already true, so selected() skips the lift
        // animation but still plays the Lottie animation because startRun is 1.
        if (isSelect) {
            selected()
        } else {
            unSelected()
        }
        mLayoutNav?.setOnClickListener {
            // The tab passes itself so one shared listener can tell which tab was tapped. The tab
            // does not change its own selection here.
            mOnLottieClickInterface?.onLottieClick(this)
        }
    }

    fun selected() {
        // Any tab that is ever selected must have an animation path. A tab marked selected in XML
        // without one throws during construction.
        if (TextUtils.isEmpty(mAnimationPath)) {
            throw NullPointerException("ainmation path must be not empty")
        } else {
            // The lift animation runs only on the change from unselected to selected.
            if (!isSelect) startImgAnim(mLottieView)
            isSelect = true
            if (startRun == 1) {
                mLottieView?.setAnimation(mAnimationPath)
                mLottieView?.imageAssetsFolder = mLottieImagePath
                mLottieView?.playAnimation()
                if (isBulge) {
                    tabAnimView?.startAnim()
                }
                mTabNameView?.setTextColor(mTextSelectColor)
                startRun = 2
            }
        }
    }

    fun unSelected() {
        startRun = 1
        mTabNameView?.setTextColor(mTextNormalColor)
        mLottieView?.clearAnimation()
        // The drop-back animation runs only if the tab was selected, so the initial unSelected()
        // does not animate from the enlarged state.
        if (isSelect) {
            overAnim(mLottieView)
        }
        isSelect = false
        if (isBulge) {
            tabAnimView?.resetAnim()
        }
        // This replaces the Lottie content with the static icon, which is why selected() calls
        // setAnimation again before it plays.
        mLottieView?.setImageDrawable(mIconNormal)
    }

    /**
     * icon的动画
     * @param iconView 动画控件
     */
    private fun startImgAnim(iconView: View?) {
        // The icon scales from 1 to 1.4 and moves up by 15 px over 200 ms. overAnim plays the
        // exact reverse, so each pair of calls leaves the icon back at rest.
        val animator = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1f, 1.4f)
        val animator1 = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1f, 1.4f)
        val animator2 = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_Y, 0f, -15f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animator1, animator2)
        animatorSet.duration = 200
        animatorSet.start()
    }

    /**
     * 结束动画
     * @param iconView 执行动画控件
     */
    private fun overAnim(iconView: View?) {
        val animator = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.4f, 1f)
        val animator1 = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.4f, 1f)
        val animator2 = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_Y, -15f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animator1, animator2)
        animatorSet.duration = 200
        animatorSet.start()
    }

    /**
     * 监听点击时间接口
     */
    private var mOnLottieClickInterface: OnLottieClickInterface? = null

    interface OnLottieClickInterface {
        fun onLottieClick(lottieTabView: LottieTabView?)
    }

    /**
     * 点击事件
     * @param lottieClickInterface 监听器
     */
    fun observeLottieClick(lottieClickInterface: OnLottieClickInterface) {
        // Only one observer is kept, and a new call replaces the earlier one.
        mOnLottieClickInterface = lottieClickInterface
    }


}
