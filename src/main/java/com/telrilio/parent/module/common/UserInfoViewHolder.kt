/*
 * Fills a profile card from item.child with a name, coin count, study days, study time, avatar and
 * a ranking indicator. init looks up each view, with some ids taken from
 * com.telrilio.parent.myx.R, and registers four of the views as child click targets. bind then
 * writes the child's values into those views, and a null child shows zero counts and no ranking.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.telrilio.parent.widget.HeadwearAvatar
import com.melmemex.utils.changeVisible

class UserInfoViewHolder(
        resId: Int,
        parent: ViewGroup) : BaseCardViewHolder(resId, parent) {

    private lateinit var layout_user_info: View
    private lateinit var tv_name: TextView
    private lateinit var tv_coin_num: TextView
    private lateinit var tv_study_day: TextView
    private lateinit var tv_study_time: TextView
    private lateinit var iv_headImg: HeadwearAvatar
    private lateinit var layout_rank: RelativeLayout
    private lateinit var iv_rank_index: ImageView
    private lateinit var lav_rank_top3: LottieAnimationView
    private lateinit var layout_coin: View

    override fun init(context: Context) {
        super.init(context)
        layout_user_info = itemView.findViewById(R.id.layout_index_user_info)
        tv_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_name)
        tv_coin_num = itemView.findViewById(R.id.tv_coin_num)
        tv_study_day = itemView.findViewById(R.id.tv_study_day)
        tv_study_time = itemView.findViewById(R.id.tv_study_time)
        iv_headImg = itemView.findViewById(com.telrilio.parent.myx.R.id.iv_headImg)
        layout_rank = itemView.findViewById(com.telrilio.parent.myx.R.id.layout_rank)
        iv_rank_index = itemView.findViewById(R.id.iv_rank_index)
        lav_rank_top3 = itemView.findViewById(R.id.lav_rank_top3)
        layout_coin = itemView.findViewById(R.id.layout_coin)
        // The coin layout, avatar, name and rank layout are each passed to
        // addOnChildItemClickListener from BaseCardViewHolder.
        addOnChildItemClickListener(layout_coin)
        addOnChildItemClickListener(iv_headImg)
        addOnChildItemClickListener(tv_name)
        addOnChildItemClickListener(layout_rank)
    }

    override fun bind(item: CardEntity, position: Int) {
        super.bind(item, position)
        val child = item.child
        tv_name.text = child?.displayName
        // A null child or a null count is shown as "0".
        tv_coin_num.text = "${child?.coinNum ?: 0L}"
        tv_study_day.text = "${child?.studyDays ?: 0}"
        // Long integer division drops the remainder; for example, a studyDuration of 150 is shown
        // as "2".
        tv_study_time.text = "${(child?.studyDuration ?: 0L) / (60)}"
        iv_headImg.setAvatarByChild(child)
        // A null or zero ranking shows the static rank image and stops the animation. Any other
        // ranking hides that image and plays the animation. Both branches set both views, so a
        // reused holder never keeps the previous child's ranking state.
        if (child?.top3Info?.ranking == null || child.top3Info?.ranking == 0) {
            changeVisible(iv_rank_index, true)
            changeVisible(lav_rank_top3, false)
            lav_rank_top3.cancelAnimation()
        } else {
            changeVisible(lav_rank_top3, true)
            lav_rank_top3.playAnimation()
            changeVisible(iv_rank_index, false)
        }
    }
}
