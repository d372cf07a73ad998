/*
 * Holds a list of CardEntity cards and picks a view holder for each card from its type number, so
 * the card type is also the RecyclerView view type. Cards are looked up and replaced by type.
 * Every notifyDataChanged sorts the list by type first, so screen order follows the type numbers
 * whatever order cards were added in.
 */
package com.telrilio.parent.module.common

import android.view.View
import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.widget.BaseRecyclerAdapter

class CardAdapter:BaseRecyclerAdapter<CardEntity, BaseCardViewHolder>(){

    var onChildClickListener: OnChildClickListener? = null
    var onItemRetryClickListener: OnItemRetryClickListener?=null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseCardViewHolder {
        // Types outside 1 to 7 get a bare BaseCardViewHolder wrapping an empty View.
        return when(viewType){
            1->UserInfoViewHolder(R.layout.item_card_userinfo,parent)
            2->StudyLetterViewHolder(parent)
            3->CoursePlanViewHolder(R.layout.item_card_course_plan,parent)
            4->TodayTaskViewHolder(R.layout.item_card_today_task,parent).apply {
                taskAdapter.onItemClickListener = object :OnItemClickListener{
                    override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                        // adapterPosition is read at click time, so the card's current row is
                        // passed along with the inner task row.
                        onChildClickListener?.onChildClick(parent,view,adapterPosition,position)
                    }
                }
            }
            5->CheckInViewHolder(R.layout.item_card_check_in,parent)
            6->GotoReviewViewHolder(parent)
            7->MonthTestCardViewHolder(parent)
            else -> BaseCardViewHolder(View(parent.context))
        }
    }

    override fun onViewHolderBind(holder: BaseCardViewHolder?, position: Int) {
        // The listener is set before super binds, so the holder already has it during binding.
        if (holder is WrapTitledAndLoadingCardViewHolder){
            holder.onItemRetryClickListener = onItemRetryClickListener
        }
        super.onViewHolderBind(holder, position)
    }

    fun getDataByType(@BaseViewHolderType type:Int):CardEntity?{
        return mData.firstOrNull {
            it.type == type }
    }

    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    fun updateByCardType(@BaseViewHolderType type:Int, data:CardEntity){
        // A card of this type must already be in mData, because indexOfFirst yields -1 when none
        // matches. The adapter is not notified here.
        val index = mData.indexOfFirst { it.type == type }
        mData[index] = data
    }

    override fun notifyDataChanged() {
        if (mData.size>1){
            mData.sortBy { it.type }
        }
        super.notifyDataChanged()
    }

}
