/*
 * Adapter for a vertical list of video-series sections, in which each entry's type picks one of
 * three row layouts: a banner, a horizontal history strip, or a nested category list. Entries are
 * sorted by type whenever notifyDataChanged runs, so sections appear in ascending type order. The
 * history and category rows each own an inner adapter that is cleared and refilled on every bind.
 * Taps on inner items either open episode or season screens directly, passing pageType along, or
 * are forwarded outward through onInnerChildClickListener with the outer row position and the
 * inner index.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.VideoEpisodeActivity
import com.telrilio.parent.module.extension.VideoSeasonActivity
import com.telrilio.parent.module.extension.bean.VideoSeriesEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.utils.loadRound
import com.telrilio.parent.widget.BetterRecyclerView
import com.telrilio.parent.widget.BoldTextView
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * pageType is never read for layout decisions; it is only handed to VideoEpisodeActivity and
 * VideoSeasonActivity when an inner item is tapped.
 */
class VideoSeriesNewAdapter(val pageType: Int) :
    BaseRecyclerAdapter<VideoSeriesEntity, BaseViewHolder<VideoSeriesEntity>>() {

    /**
     * Receives the outer RecyclerView, the tapped view, the row's adapter position and the inner
     * item index; while it is null, forwarded taps are dropped.
     */
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoSeriesEntity> {

        // viewType comes from getViewType, which returns the entry's type, so type 1 gives the
        // banner, type 2 the history strip and any other value a category list.
        return when (viewType) {
            1 -> {
                VideoSeriesBannerViewHolder(parent)
            }
            2 -> {
                VideoSeriesHistoryViewHolder(parent).also {
                    it.mVideoHistoryAdapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                            // adapterPosition is read when the tap happens rather than when the
                            // holder is created, so it reflects the row's current place after
                            // sorting or removals.
                            onInnerChildClickListener?.onChildClick(parent, view, it.adapterPosition, i)
                        }
                    })
                }
            }
            else -> {
                VideoSeriesCategoryViewHolder(parent).also {
                    it.mVideoSeriesCategoryAdapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                            onInnerChildClickListener?.onChildClick(parent, view, it.adapterPosition, i)
                        }
                    })
                }
            }
        }
    }

    override fun onViewHolderBind(holder: BaseViewHolder<VideoSeriesEntity>, position: Int) {
        super.onViewHolderBind(holder, position)
    }

    /**
     * Returns the first entry whose type matches, or null when no entry has that type.
     */
    fun getDataByType(videoSeriesType: Int): VideoSeriesEntity? {
        return this.data.firstOrNull {
            it.type == videoSeriesType
        }
    }

    /**
     * Only the first matching entry is removed, and nothing is notified here, so the list stays
     * stale until notifyDataChanged is called.
     */
    fun removeDataByType(videoSeriesType: Int) {
        val find = this.data.firstOrNull {
            it.type == videoSeriesType
        }
        if (find != null) {
            this.data.remove(find)
        }
    }

    /**
     * The entry type doubles as the view type, so every entry of type 1 or 2 always reuses the
     * same holder class.
     */
    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun notifyDataChanged() {

        // sortBy is stable, so entries sharing a type keep their relative order; for example,
        // types [3, 1, 3, 2] become [1, 2, 3, 3].
        if (this.data.size > 1) {
            //排序
            this.data.sortBy {
                it.type
            }
        }
        super.notifyDataChanged()
    }

    inner class VideoSeriesBannerViewHolder(parent: ViewGroup) :
        BaseViewHolder<VideoSeriesEntity>(R.layout.item_video_series_banner, parent) {
        lateinit var mIvVideoBannerAlbum: ImageView
        lateinit var mTvVideoBannerAlbumName: TextView

        override fun init(context: Context) {
            super.init(context)
            mIvVideoBannerAlbum = itemView.findViewById(R.id.iv_video_banner_album)
            mTvVideoBannerAlbumName = itemView.findViewById<BoldTextView>(R.id.tv_video_banner_name)
            // Registers the album image with the base holder's child-click handling, so taps on it
            // reach any item-child listener set on this adapter.
            addOnChildItemClickListener(mIvVideoBannerAlbum)
        }

        override fun bind(item: VideoSeriesEntity, position: Int) {
            super.bind(item, position)
            // Only the first banner entry is shown. A non-null but empty bannerData leaves the
            // banner blank.
            mIvVideoBannerAlbum.loadRound(item.bannerData?.firstOrNull()?.coverUrl ?: "", null, R.dimen.corner14)
            mTvVideoBannerAlbumName.text = item.bannerData?.firstOrNull()?.name
        }
    }

    inner class VideoSeriesHistoryViewHolder(parent: ViewGroup) :
        BaseViewHolder<VideoSeriesEntity>(R.layout.item_video_series_history, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mVideoHistoryAdapter: VideoHistoryAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById<BetterRecyclerView>(R.id.rv_video_history)
            mVideoHistoryAdapter = VideoHistoryAdapter()
            val manager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
            // init returns the RecyclerView that is set up, and that instance is then given the
            // divider and the snap helper.
            val recyclerView = mRecyclerView.init(manager, mVideoHistoryAdapter)
            recyclerView.addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f), false, true))
            // Snapping to the start edge makes a fling settle with an item aligned to the leading
            // edge of the strip.
            GravitySnapHelper(Gravity.START).also { snapHelper ->
                snapHelper.attachToRecyclerView(recyclerView)
            }
            mVideoHistoryAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(group: ViewGroup, view: View, i: Int) {
                    // The series, season and episode ids all come from the tapped history item at
                    // index i in the inner adapter's current data.
                    VideoEpisodeActivity.start(getContext(), mVideoHistoryAdapter.data[i].seriesId,
                        mVideoHistoryAdapter.data[i].seasonId, mVideoHistoryAdapter.data[i].episodeId,pageType)
                }
            })
        }

        override fun bind(item: VideoSeriesEntity, position: Int) {
            super.bind(item, position)
            // Holders are reused across rows, so the old list is cleared before the new one is
            // added; a null historyData leaves the strip empty.
            mVideoHistoryAdapter.data?.clear()
            mVideoHistoryAdapter.data?.addAll(item.historyData ?: ArrayList())
            mVideoHistoryAdapter.notifyDataSetChanged()
        }
    }

    inner class VideoSeriesCategoryViewHolder(parent: ViewGroup) :
        BaseViewHolder<VideoSeriesEntity>(R.layout.layout_recyclerview_only, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mVideoSeriesCategoryAdapter: VideoSeriesCategoryAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.recyclerView)
            mVideoSeriesCategoryAdapter = VideoSeriesCategoryAdapter()
            val manager = LinearLayoutManager(getContext())
            mRecyclerView.init(manager, mVideoSeriesCategoryAdapter)
                .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f)))
            // Here i is the category item's index and i1 is the season's index within that item's
            // seasonList; when seasonList is null, the seasonId passed on is null.
            mVideoSeriesCategoryAdapter.onInnerChildClickListener = (object : OnChildClickListener {
                override fun onChildClick(group: ViewGroup, view: View, i: Int, i1: Int): Boolean {
                    mVideoSeriesCategoryAdapter.getItem(i)?.let {
                        VideoEpisodeActivity.start(getContext(), it.seriesId, it.seasonList?.get(i1)?.seasonId,type=pageType)
                    }
                    return true
                }
            })

            mVideoSeriesCategoryAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(group: ViewGroup, view: View, i: Int): Boolean {
                    mVideoSeriesCategoryAdapter.getItem(i)?.let {
                        // Only the more button opens the season screen, but any child tap on an
                        // existing item returns true, and false is returned only when no item
                        // exists at i.
                        if (view.id == R.id.tv_more) {
                            VideoSeasonActivity.start(getContext(), it,pageType)
                        }
                        return true
                    }
                    return false
                }
            })

        }

        override fun bind(item: VideoSeriesEntity, position: Int) {
            super.bind(item, position)
            mVideoSeriesCategoryAdapter.data?.clear()
            // A null videoCategoryData clears the nested list; the refresh goes through
            // notifyDataChanged rather than the notifyDataSetChanged used by the history row.
            mVideoSeriesCategoryAdapter.data?.addAll(item.videoCategoryData ?: emptyList())
            mVideoSeriesCategoryAdapter.notifyDataChanged()
        }
    }
}
