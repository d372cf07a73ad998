/*
 * Binds one month test to a row: its phase number, title, phase date range and button text, with a
 * button style that depends on whether the test is finished and whether the row is shown on the
 * home page (isIndex). init looks up the views and builds the three date formats once per holder,
 * and must run before bind or bindData touch the lateinit fields. bind always uses the list style;
 * bindData with isIndex true adds the ripple, the deadline line and the filled button.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.widget.RippleView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Locale

class MonthTestViewHolder : BaseViewHolder<MonthTest> {

    constructor(resId: Int, parent: ViewGroup?) : super(resId, parent)

    constructor(view: View) : super(view)

    private lateinit var tv_expire_date_duration: TextView
    private lateinit var tv_expire_date: TextView
    private lateinit var rippleView: RippleView
    private lateinit var tv_test_name: TextView
    /**
     * Not private; init registers it as the clickable child whose id the fragment's child-click
     * listener checks for.
     */
    lateinit var btn_start: TextView
    private lateinit var tv_num: TextView

    /**
     * One formatter of each pattern per holder, reused on every bind instead of being built per
     * row.
     */
    private lateinit var startDateFormat: SimpleDateFormat
    private lateinit var endDateFormat: SimpleDateFormat
    private lateinit var expireDateFormat: SimpleDateFormat

    override fun init(context: Context?) {
        super.init(context)
        tv_expire_date_duration = itemView.findViewById(R.id.tv_expire_date_duration)
        tv_expire_date = itemView.findViewById(R.id.tv_expire_date)
        rippleView = itemView.findViewById(R.id.rippleView)
        tv_test_name = itemView.findViewById(R.id.tv_test_name)
        btn_start = itemView.findViewById(R.id.btn_start)
        tv_num = itemView.findViewById(R.id.tv_num)
        startDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        endDateFormat = SimpleDateFormat("MM.dd", Locale.getDefault())
        expireDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Registers the start button for child-click callbacks.
        addOnChildItemClickListener(btn_start)
    }


    override fun bind(item: MonthTest, position: Int) {
        super.bind(item, position)
        // The list always binds in the non-home style, so the ripple and the deadline never show
        // here.
        bindData(item, false)
    }

    fun bindData(item: MonthTest, isIndex: Boolean) {
        // The ripple shows only on the home page and only when the item asks for it; otherwise
        // showRipple(false) is called, which clears it on a reused holder.
        rippleView.showRipple(isIndex && item.needShowAnim)
        tv_num.text = item.phase.toString();
        tv_test_name.text = item.title
        // The times are in seconds and are multiplied by 1000 for the formatter's milliseconds;
        // the range reads as yyyy.MM.dd-MM.dd, with no year on the end date.
        tv_expire_date_duration.text = StringBuilder()
            .append(startDateFormat.format(item.gmtPhaseStartSec * 1000))
            .append("-")
            .append(endDateFormat.format(item.gmtPhaseEndSec * 1000))
            .toString()
        btn_start.text = item.buttonText
        // Each branch sets the background, text color and end drawable again because a recycled
        // holder keeps the previous row's styling.
        when (item.isFinish) {
            true -> {//已完成
                //设置背景色
                ViewCompat.setBackground(btn_start, null)
                btn_start.setTextColor(ContextCompat.getColor(this@MonthTestViewHolder.getContext(), R.color.blue_dark))
                btn_start.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this@MonthTestViewHolder.getContext(), R.drawable.ic_month_test_arrow_blue),
                    null
                )
                // A finished test never shows the deadline.
                switchVisible(tv_expire_date, false)
            }
            false -> {//未完成
                ViewCompat.setBackground(btn_start, null)
                // On the home page an unfinished test gets a deadline line, a filled background
                // and no arrow.
                if (isIndex) {//首页
                    // endTime is in seconds like the phase times, so it is scaled to milliseconds
                    // before formatting.
                    tv_expire_date.text = StringBuilder().append("截止日期:").append(expireDateFormat.format(item.endTime * 1000)).toString()
                    //设置背景色
                    ViewCompat.setBackground(
                        btn_start,
                        ContextCompat.getDrawable(this@MonthTestViewHolder.getContext(), R.drawable.bg_button_go_to_finish)
                    )
                    btn_start.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    btn_start.setTextColor(
                        ContextCompat.getColor(this@MonthTestViewHolder.getContext(), R.color.blue_dark)
                    )
                } else {
                    ViewCompat.setBackground(btn_start, null)
                    btn_start.setTextColor(ContextCompat.getColor(this@MonthTestViewHolder.getContext(), R.color.text_second))
                    btn_start.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(this@MonthTestViewHolder.getContext(), R.drawable.ic_month_test_arrow_gray),
                        null
                    )
                }
                // The deadline text is only set when isIndex is true and the view is hidden
                // otherwise, so stale text from another row stays hidden.
                switchVisible(tv_expire_date, isIndex)
            }
        }
    }
}
