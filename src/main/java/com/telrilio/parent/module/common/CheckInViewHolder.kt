/*
 * Shows the check-in card. Once the base holder reports completion, it prints the deadline from
 * the card's CheckInfo and switches between a static status image and a Lottie animation. Views
 * and the date formatter are looked up once in init and reused on every bind.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.telrilio.parent.module.common.bean.CheckInfo
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.changeVisible

import java.text.SimpleDateFormat
import java.util.Locale

class CheckInViewHolder(resId: Int, parent: ViewGroup) : WrapTitledAndLoadingCardViewHolder(resId, parent,false) {

    private var lottieAnimationViewSize: Int = 0//view的大小
    private var lottieImageViewWidth: Int = 0//动画中图片的宽
    private var lottieImageViewHeight: Int = 0//动画中图片的高


    private lateinit var lottieAnimationView:LottieAnimationView
    private lateinit var iv_check_in_status:ImageView
    private lateinit var tv_check_in_expire_date:TextView
    private lateinit var dateFormat: SimpleDateFormat

    /**
     * The three dp sizes are converted to pixels once per holder, using this context.
     */
    override fun init(context: Context) {
        super.init(context)
        lottieAnimationViewSize = DisplayUtil.dip2px(context, 180f)
        lottieImageViewWidth = DisplayUtil.dip2px(context, 107f)
        lottieImageViewHeight = DisplayUtil.dip2px(context, 88f)

        iv_check_in_status = itemView.findViewById(R.id.iv_check_in_status)
        tv_check_in_expire_date = itemView.findViewById(R.id.tv_check_in_expire_date)
        lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView)
        dateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
    }

    override fun onComplete(item: CardEntity, position: Int) {
        super.onComplete(item, position)
        // endTime is multiplied by 1000 because SimpleDateFormat.format takes milliseconds; for
        // example, 86400 becomes 86400000. The date is printed in the device's default time zone.
        // When checkInfo is null, none of these views are touched.
        item.checkInfo?.let{checkInfo->
            tv_check_in_expire_date.text = "截止日期:${dateFormat.format(checkInfo.endTime*1000)}"
            // needShowAnim is nullable, and only an explicit true shows the animation. The
            // isAnimating check stops a rebind from restarting an animation that is already
            // playing.
            if (checkInfo.needShowAnim == true){
                iv_check_in_status.changeVisible(false)
                lottieAnimationView.changeVisible(true)
                if (lottieAnimationView.isAnimating.not()){
                    lottieAnimationView.playAnimation()
                }
            }else{
                iv_check_in_status.changeVisible(true)
                lottieAnimationView.changeVisible(false)
            }
        }
    }

    /**
     * Supplies the message and drawable this card uses for its empty state.
     */
    override fun getEmptyRes(): Pair<String, Int> {
        return "暂无打卡任务" to R.drawable.ic_no_data_check_in
    }

}
