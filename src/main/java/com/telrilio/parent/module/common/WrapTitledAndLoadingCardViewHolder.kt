/*
 * Card view holder built on the layout from wrapLayoutWithTitle, with a title header and an
 * EmptyView that it switches between loading, no-data, error and content states based on each
 * CardEntity's viewType. init must run before bind. init finds the views, starts in loading and
 * wires the retry and child clicks. bind then fills the header and picks the EmptyView state.
 * Subclasses adjust it through canClickMore, getEmptyRes, onComplete and getCardTitle.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.melmemex.OnRetryListener
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.changeVisible
import com.melmemex.widget.EmptyView

import kotlin.Pair

/**
 * Description:为卡片布局添加标题头
 */
open class WrapTitledAndLoadingCardViewHolder(@LayoutRes resId: Int, parent: ViewGroup, needLoading: Boolean = true) :
    BaseCardViewHolder(wrapLayoutWithTitle(resId, parent, needLoading)) {

    /*卡片标题*/
    private var tv_title: TextView? = null
    private var layout_change_class: View? = null
    private var tv_title_class_name: TextView? = null
    /*显示更多*/
    private var btn_show_more_task: View? = null
    /*空数据图*/
    private var emptyView: EmptyView? = null
    /*设置请求态点击事件*/
    var onItemRetryClickListener: OnItemRetryClickListener? = null

    override fun init(context: Context) {
        super.init(context)
        tv_title = itemView.findViewById(R.id.tv_card_title)
        btn_show_more_task = itemView.findViewById(R.id.btn_show_more_task)
        emptyView = itemView.findViewById(com.telrilio.parent.myx.R.id.emptyView)
        // Every card shows loading until bind picks a state from viewType.
        emptyView?.showLoading()
        // A retry passes a null item, the EmptyView and the holder position to
        // onItemRetryClickListener. If no listener is set, nothing happens.
        emptyView?.setOnRetryListener(object : OnRetryListener {
            override fun onRetry() {
                onItemRetryClickListener?.onItemRetryClick(null, emptyView, position)
            }
        })
        layout_change_class = itemView.findViewById(R.id.layout_change_class)
        tv_title_class_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_title_class_name)
        layout_change_class?.let { addOnChildItemClickListener(it) }

        // canClickMore is read only here, so an override returning false stops the more button
        // from registering clicks, but bind still shows it.
        if (canClickMore()) {
            btn_show_more_task?.let { addOnChildItemClickListener(it) }
        }
    }

    open fun canClickMore() = true

    /**
     * A null or empty name hides the class switcher, and the text is set either way.
     */
    fun updateClassName(name: String?) {
        layout_change_class?.run {
            changeVisible(this, !name.isNullOrEmpty())
        }
        tv_title_class_name?.text = name
    }

    /**
     * 根据 viewType 切换卡片的显示状态
     */
    override fun bind(item: CardEntity, position: Int) {
        super.bind(item, position)
        tv_title?.text = getCardTitle(item)

        var icon: ImageView? = null
        icon = emptyView?.getEmptyIcon()

        // 2147483639: 错误态
        if (item.viewType == 2147483639 && null != icon) {
            //网络连接错误,更改view高度
            val layoutParams = icon.layoutParams
            layoutParams.height = DisplayUtil.dip2px(context, 70f)
            icon.layoutParams = layoutParams
        }

        // 2147483641: 内容态
        layout_change_class?.run {
            // The class switcher shows only on type 4 cards in the view type that selects
            // showContent.
            changeVisible(this, item.type == 4 && item.viewType == 2147483641)
        }

        btn_show_more_task?.run {
            changeVisible(this, btn_show_more_task != null)
        }


        // The start drawable is set only when drawableResId is non-null, and no branch clears it.
        if (item.drawableResId != null) {
            val drawable = ContextCompat.getDrawable(context, item.drawableResId!!)
            tv_title?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }

        when (item.viewType) {
            // 无数据
            2147483638 -> {
                // A non-null Pair from getEmptyRes passes its String and Int to showNoData.
                // Otherwise the EmptyView's own defaults are used.
                getEmptyRes()?.run {
                    emptyView?.showNoData(this.first, this.second)
                } ?: emptyView?.showNoData()
            }
            // 错误
            2147483639 -> emptyView?.showError()
            // 加载中
            2147483640 -> emptyView?.showLoading()
            // 内容
            2147483641 -> {
                // onComplete runs before showContent, so subclasses fill the content views first.
                // A viewType that matches no branch leaves the EmptyView unchanged.
                onComplete(item, position)
                emptyView?.showContent()
            }
        }
    }

    open fun getEmptyRes(): Pair<String, Int>? = null

    open fun onComplete(item: CardEntity, position: Int) {

    }

    open fun getCardTitle(item: CardEntity) = item.title
}
