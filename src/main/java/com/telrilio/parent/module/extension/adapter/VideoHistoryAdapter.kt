/*
 * Shows watch-history entries as rows with a rounded cover, the episode name, the series name and
 * a season line. The adapter only creates holders from item_video_history. Each holder finds its
 * four views once in init and fills them again for every item in bind.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoWatchHistoryBean
import com.telrilio.parent.utils.loadRound
import com.telrilio.parent.widget.OriginTextView
import com.telrilio.parent.widget.TinyTextView
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoHistoryAdapter : BaseRecyclerAdapter<VideoWatchHistoryBean, VideoHistoryAdapter.VideoHistoryViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoHistoryViewHolder {
        return VideoHistoryViewHolder(R.layout.item_video_history, parent)
    }

    class VideoHistoryViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<VideoWatchHistoryBean>(resId, parent) {
        lateinit var ivWatchHistoryAlbum: ImageView
        lateinit var tvEpisodeName: TextView
        lateinit var tvSeasonName: TextView
        lateinit var tvSeriesName: TextView

        override fun init(context: Context) {
            ivWatchHistoryAlbum = itemView.findViewById(R.id.iv_video_history_album)
            tvEpisodeName = itemView.findViewById(R.id.tv_episode_name)
            // The views are looked up as the app's own text widget classes but stored as plain
            // TextView, so the layout must contain those types at these ids.
            tvSeriesName = itemView.findViewById<OriginTextView>(R.id.tv_series_name)
            tvSeasonName = itemView.findViewById<TinyTextView>(R.id.tv_season_name)
        }

        override fun bind(item: VideoWatchHistoryBean, position: Int) {
            super.bind(item, position)
            // A null cover URL is passed as an empty string. The second argument is null, and
            // R.dimen.corner3 is passed as the dimension resource for the rounding.
            ivWatchHistoryAlbum.loadRound(item.coverUrl ?: "", null, R.dimen.corner3)
            tvEpisodeName.text = item.name
            tvSeriesName.text = item.seriesName
            // The season line joins seasonName and a fixed episode label around sortNo with a
            // space. For example, sortNo 4 places 4 inside the label after the season name.
            tvSeasonName.text = "${item.seasonName} 第${item.sortNo}集"
        }
    }
}
