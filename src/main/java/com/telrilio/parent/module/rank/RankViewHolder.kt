/*
 * Binds one RankInfo row. init looks up the avatar, rank, name and data views once, and bind fills
 * them for each item. The avatar is loaded with the item's parsed gender and a fixed color, the
 * data column shows the minutes duration, and the current child's row gets a highlight background.
 */
package com.telrilio.parent.module.rank

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.utils.loadHeadImgByChild
import com.melmemex.widget.BaseViewHolder

class RankViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<RankInfo>(resId, parent) {

    lateinit var ivAvatar: ImageView
    lateinit var tvNo: TextView
    lateinit var tvName: TextView
    lateinit var tvData: TextView

    override fun init(context: Context?) {
        ivAvatar = itemView.findViewById(R.id.iv_avatar)
        tvNo = itemView.findViewById(R.id.tv_no)
        tvName = itemView.findViewById(R.id.tv_name)
        tvData = itemView.findViewById(R.id.tv_data)
    }

    override fun bind(item: RankInfo, position: Int) {
        super.bind(item, position)

        // A null avatar URL is passed on as an empty string.
        ivAvatar.loadHeadImgByChild(item.avatarUrl ?: "", Gender.parse(item.gender), Color.parseColor("#FFD88A"))

        tvNo.text = item.rankingText
        tvName.text = item.realName
        tvData.text = item.durationMin.toString()

        // Holders are recycled, so the transparent branch is needed. Without it, a highlight from
        // the current child's row would stay on a reused row for someone else.
        if (item.instStudentId == UserManager.getCurrentChildId()) {
            itemView.setBackgroundColor(Color.parseColor("#EAE8FF"))
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

}
