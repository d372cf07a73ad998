/*
 * Builds a sectioned discovery list in which each DiscoveryEntity's type picks its view holder: 1
 * a head, 2 a banner, 3 a recent list, 8 a star video list, and any other type a shared idea and
 * effect video holder. Clicks inside each nested banner or list go to onInnerChildClickListener
 * with the section index and the inner item position. Helpers find, index or remove the first
 * entry of a given type. notifyDataChanged sorts by sortNo before refreshing, which sets the order
 * of the sections.
 */
package com.telrilio.parent.module.discover.adapter

import android.view.ViewGroup
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.melmemex.OnChildClickListener
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class DiscoveryAdapter : BaseRecyclerAdapter<DiscoveryEntity, BaseViewHolder<DiscoveryEntity>>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseViewHolder<DiscoveryEntity> {
        // viewType is the entity's type, supplied by getViewType below.
        val holder = when (viewType) {
            1 -> DiscoveryIdeaHeadViewHolder(parent)
            2 -> DiscoveryStarBannerViewHolder(parent).apply {
                // The section index subtracts headersCount so it points into data. For example,
                // adapterPosition 3 with one header gives 2. currentPosition is the clicked banner
                // page.
                this.mBannerView.setOnPageClickListener { view, currentPosition ->
                    onInnerChildClickListener?.onChildClick(
                        parent,
                        view,
                        this.adapterPosition - headersCount,
                        currentPosition
                    )
                }
            }
            3 -> DiscoveryStarRecentViewHolder(parent).apply {
                // The inner adapter's group argument is ignored, and position is the item index
                // inside this section's list.
                this.mStarVideoRecentAdapter.setOnItemClickListener { group, view, position ->
                    onInnerChildClickListener?.onChildClick(
                        parent,
                        view,
                        this.adapterPosition - headersCount,
                        position
                    )
                }
            }
            8 -> DiscoveryStarVideoViewHolder(parent).apply {
                this.mDiscoveryStarVideoAdapter.setOnItemClickListener { group, view, position ->
                    onInnerChildClickListener?.onChildClick(
                        parent,
                        view,
                        this.adapterPosition - headersCount,
                        position
                    )
                }
            }
            else -> DiscoveryIdeaAndEffectVideoViewHolder(parent, viewType).apply {
                // The section type is passed on to the holder because this branch serves every
                // type not matched above.
                this.mDiscoveryIdeaAndEffectVideoAdapter.setOnItemClickListener { group, view, position ->
                    onInnerChildClickListener?.onChildClick(
                        parent,
                        view,
                        this.adapterPosition - headersCount,
                        position
                    )
                }
            }
        }
        return holder
    }

    override fun onViewHolderBind(holder: BaseViewHolder<DiscoveryEntity>, position: Int) {
        super.onViewHolderBind(holder, position)
    }

    /**
     * Returns the first entry whose type matches, or null when none matches.
     */
    fun getDataByType(discoveryType: Int): DiscoveryEntity? {
        var item: DiscoveryEntity? = null
        data.forEach {
            if (it.type == discoveryType) {
                item = it
                // A return inside the inline forEach lambda exits getDataByType itself, so the
                // loop stops at the first match.
                return item
            }
        }
        return item
    }

    /**
     * Removes only the first matching entry and does nothing when there is none. It does not
     * notify the list, so the caller must refresh.
     */
    fun removeDataByType(discoveryType: Int) {
        val removeList = data.filter {
            it.type == discoveryType
        }
        if (removeList.isNotEmpty()) {
            data.remove(removeList[0])
        }
    }

    /**
     * Returns -1 when no entry has the type.
     */
    fun getDataIndexByType(discoveryType: Int): Int {
        var index = -1
        data.forEach {
            if (it.type == discoveryType) {
                // indexOf looks up the position again from the element's equality rather than
                // counting during the loop.
                index = data.indexOf(it)
                return index
            }
        }
        return index
    }

    var onInnerChildClickListener: OnChildClickListener? = null

    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * Sorting mutates data in place before the refresh. Lists of zero or one entry skip the sort.
     */
    override fun notifyDataChanged() {
        if (data.size > 1) {
            data.sortBy { it.sortNo }
        }
        super.notifyDataChanged()
    }

}
