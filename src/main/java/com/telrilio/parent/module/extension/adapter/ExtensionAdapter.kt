/*
 * Shows extension entries as rows in a RecyclerView and picks each row's layout from the entry's
 * type. Type 1 gets a cover banner plus a three-column song grid, type 2 gets a two-column cartoon
 * grid, and every other type gets a three-column picbook grid. Each row holder owns a nested
 * adapter, and clicks in that nested grid are passed on through onInnerChildClickListener.
 * notifyDataChanged sorts rows by type before refreshing, so rows appear in ascending type order.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.ExtensionEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.utils.loadRound
import com.telrilio.parent.widget.BoldTextView
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * These values are compared with ExtensionEntity.type, which getViewType returns unchanged as the
 * view type.
 */
private const val TYPE_CHILDSONG_ALBUM: Int = 1
private const val TYPE_CARTOON_ALBUM: Int = 2

/**
 * 拓展内容的适配器
 * 根据不同专辑类型绑定不同的页面布局
 */
class ExtensionAdapter : BaseRecyclerAdapter<ExtensionEntity, BaseViewHolder<ExtensionEntity>>() {

    /**
     * Receives clicks from every nested grid, and clicks are dropped while it is null. Its
     * arguments are the outer parent, the clicked view, the row index without headers, and the
     * position inside the nested adapter.
     */
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ExtensionEntity> {
        return when (viewType) {
            TYPE_CHILDSONG_ALBUM -> ChildsongViewHolder(parent).apply {
                mExtensionChildSongAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                        // adapterPosition is read when the click happens, not when the holder is
                        // created, so the index stays correct after the holder is recycled. For
                        // example, with one header, a row at adapter position 3 reports index 2 in
                        // data.
                        onInnerChildClickListener?.onChildClick(
                            parent,
                            view,
                            adapterPosition - headersCount,
                            position
                        )
                    }
                })
            }

            TYPE_CARTOON_ALBUM -> CartoonViewHolder(parent).apply {
                mExtensionCartoonAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                        onInnerChildClickListener?.onChildClick(
                            parent,
                            view,
                            adapterPosition - headersCount,
                            position
                        )
                    }
                })
            }

            else -> PicbookViewHolder(parent).apply {
                // Any type other than 1 or 2 falls through to this picbook holder.
                mExtensionPicbookAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                        onInnerChildClickListener?.onChildClick(
                            parent,
                            view,
                            adapterPosition - headersCount,
                            position
                        )
                    }
                })
            }
        }
    }

    /**
     * Only delegates to the base class, and the work is done in each holder's bind.
     */
    override fun onViewHolderBind(holder: BaseViewHolder<ExtensionEntity>, position: Int) {
        super.onViewHolderBind(holder, position)
    }

    /**
     * Returns the first row whose type matches, or null if there is none. If two rows share a
     * type, only the first is found.
     */
    fun getDataByType(extensionType: Int): ExtensionEntity? {
        val index = data.indexOfFirst {
            it.type == extensionType
        }
        return if (index != -1) data[index] else null
    }

    /**
     * Removes only the first matching row and triggers no refresh itself, so notifyDataChanged
     * must follow for the list to update.
     */
    fun removeDataByType(videoSeriesType:Int){
        data.firstOrNull {
            it.type == videoSeriesType
        }?.apply {
            data.remove(this)
        }
    }

    /**
     * The entity type is the view type as is, so only values equal to the constants above get the
     * song or cartoon layouts.
     */
    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun notifyDataChanged() {
        // sortBy is stable, so rows with equal types keep their relative order. Lists of zero or
        // one row are already ordered and are skipped. Sorting happens before the base refresh so
        // the sorted order is what gets shown.
        if (data.size>1){
            data.sortBy {
                it.type
            }
        }
        super.notifyDataChanged()
    }

    class ChildsongViewHolder(parent: ViewGroup) :
        WrapTitledViewHolder(R.layout.item_extension_childsong_recommend_top, parent) {


        lateinit var mRecyclerView: RecyclerView
        lateinit var mExtensionChildSongAdapter: ExtensionChildsongAdapter
        lateinit var mIvAlbum: ImageView
        lateinit var mTvAlbumName: TextView

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.rv_childsong)
            mIvAlbum = itemView.findViewById(R.id.iv_video_banner_album)
            mTvAlbumName = itemView.findViewById<BoldTextView>(R.id.tv_video_banner_name)
            mExtensionChildSongAdapter = ExtensionChildsongAdapter()
            val layoutManager = GridLayoutManager(context, 3)
            mRecyclerView.init(layoutManager, mExtensionChildSongAdapter)
                .apply {
                    // The 8dp spacing is added only when the grid has no decoration yet, so
                    // running init again does not stack the spacing.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(8f)))
                    }
                }
            addOnChildItemClickListener(mIvAlbum)
        }

        override fun bind(item: ExtensionEntity, position: Int) {
            super.bind(item, position)
            // The first song supplies the banner cover and name. An empty URL is used when the
            // list is null or empty.
            mIvAlbum.loadRound(item.childsongDatas?.firstOrNull()?.coverUrl ?: "", null, R.dimen.corner14)
            mTvAlbumName.text = item.childsongDatas?.firstOrNull()?.name
            // The grid is cleared before refilling so a recycled holder does not keep songs from
            // its previous row. With 4 songs, song 0 fills the banner and songs 1 to 3 fill the
            // grid. With a single song, the grid is empty.
            mExtensionChildSongAdapter.data.clear()
            item.childsongDatas?.let {
                if (it.size > 1) {
                    mExtensionChildSongAdapter.data.addAll(it.subList(1, it.size))
                }
            }
            mExtensionChildSongAdapter.notifyDataChanged()
        }

    }

    class CartoonViewHolder(parent: ViewGroup) :
        WrapTitledViewHolder(R.layout.layout_recyclerview_only, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mExtensionCartoonAdapter: ExtensionCartoonAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.recyclerView)
            mExtensionCartoonAdapter = ExtensionCartoonAdapter()
            // Two columns, so the four items allowed in bind fill two rows.
            val layoutManager = GridLayoutManager(context, 2)
            mRecyclerView.init(layoutManager, mExtensionCartoonAdapter)
                .apply {
                    if (itemDecorationCount == 0) {
                        addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
                    }
                }
        }

        override fun bind(item: ExtensionEntity, position: Int) {
            super.bind(item, position)
            // take(4) caps the grid at four cartoons, and a null list is passed to setData as
            // null.
            mExtensionCartoonAdapter.setData(item.cartoonDatas?.take(4))
            mExtensionCartoonAdapter.notifyDataChanged()
        }
    }

    class PicbookViewHolder(parent: ViewGroup) :
        WrapTitledViewHolder(R.layout.layout_recyclerview_only, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mExtensionPicbookAdapter: ExtensionPicbookAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.recyclerView)
            mExtensionPicbookAdapter = ExtensionPicbookAdapter()
            // Three columns match the three picbooks kept in bind, giving one row.
            val layoutManager = GridLayoutManager(context, 3)
            mRecyclerView.init(layoutManager, mExtensionPicbookAdapter)
                .apply {
                    if (itemDecorationCount == 0) {
                        addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
                    }
                }
        }

        override fun bind(item: ExtensionEntity, position: Int) {
            super.bind(item, position)
            // take(3) keeps at most the first three picbooks, and a null list is passed to setData
            // as null.
            mExtensionPicbookAdapter.setData(item.picbookDatas?.take(3))
            mExtensionPicbookAdapter.notifyDataChanged()
        }
    }
}
