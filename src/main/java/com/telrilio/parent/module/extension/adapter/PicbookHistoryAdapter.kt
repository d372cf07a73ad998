/*
 * Binds rows of picture-book history in a RecyclerView. The adapter inflates item_picbook_history
 * for every view type. Each holder looks up its views once in init, and bind fills them for each
 * item. bind sets the cover, the name and the level, then chooses between a star row and a colored
 * status text from the item's study status.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.utils.loadRound
import com.telrilio.parent.widget.ThinTextView
import com.telrilio.parent.widget.ThreeStarViewHorizontal
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import java.util.Locale

class PicbookHistoryAdapter : BaseRecyclerAdapter<PicbookDetailBean, PicbookHistoryAdapter.PicbookHistoryViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): PicbookHistoryViewHolder {
        return PicbookHistoryViewHolder(R.layout.item_picbook_history, parent)
    }

    /**
     * Holds the row's views as lateinit fields, so init must run before bind touches them.
     */
    class PicbookHistoryViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<PicbookDetailBean>(resId, parent) {
        lateinit var ivPicbookHistoryAlbum: ImageView
        lateinit var tvPicbookHistoryStatus: TextView
        lateinit var tsvStarStatus: ThreeStarViewHorizontal
        lateinit var tvPicbookHistoryNname: TextView
        lateinit var tvPicbookHistoryDifficult: TextView

        override fun init(context: Context?) {
            ivPicbookHistoryAlbum = itemView.findViewById(R.id.iv_picbook_history_album)
            tvPicbookHistoryStatus = itemView.findViewById(R.id.tv_picbook_history_status)
            tsvStarStatus = itemView.findViewById(R.id.tsv_star_status)
            tvPicbookHistoryNname = itemView.findViewById(R.id.tv_picbook_history_name)
            tvPicbookHistoryDifficult = itemView.findViewById<ThinTextView>(R.id.tv_picbook_history_difficult)
        }

        override fun bind(item: PicbookDetailBean, position: Int) {
            super.bind(item, position)
            // A null coverUrl is passed as an empty string, and the corner radius comes from the
            // corner12 dimension resource.
            ivPicbookHistoryAlbum.loadRound(item.coverUrl ?: "", null, R.dimen.corner12)
            tvPicbookHistoryNname.text = item.name
            // The level is appended to a fixed prefix, so a lv of 3 shows the prefix followed by
            // 3.
            tvPicbookHistoryDifficult.text = "难度${item.lv}"
            // Both status views are set to false before the when because holders are recycled; a
            // status that matches no branch, or a null one, leaves them at this setting.
            switchVisible(tvPicbookHistoryStatus, false)
            switchVisible(tsvStarStatus, false)
            // Upper-casing with Locale.US makes the match case-insensitive, so "completed" matches
            // "COMPLETED", and it avoids locale casing rules such as Turkish dotted i.
            when (item.studyStatus?.toUpperCase(Locale.US)) {
                "COMPLETED" -> {
                    switchVisible(tsvStarStatus, true)
                    switchVisible(tvPicbookHistoryStatus, false)
                    // The number of stars comes straight from item.star.
                    tsvStarStatus.setStarsNumber(item.star)
                }
                "DOWNLOADED" -> {
                    switchVisible(tvPicbookHistoryStatus, true)
                    switchVisible(tsvStarStatus, false)
                    // The status label text comes from studyStatusText; only its ARGB color
                    // differs from the PLAYED branch.
                    tvPicbookHistoryStatus.text = item.studyStatusText
                    tvPicbookHistoryStatus.setTextColor(Color.parseColor("#FF0FCFCC"))
                }
                "PLAYED" -> {
                    switchVisible(tvPicbookHistoryStatus, true)
                    switchVisible(tsvStarStatus, false)

                    tvPicbookHistoryStatus.text = item.studyStatusText
                    tvPicbookHistoryStatus.setTextColor(Color.parseColor("#FFFD6F15"))
                }
            }
        }
    }
}
