/*
 * Rolls one image vertically through a ViewPager2 and tells a listener when the roll stops. The
 * adapter reports Int.MAX_VALUE pages and binds each one with the same rounded image from mUrl, so
 * every page looks identical. startTurning stores the URL and listener, refreshes the adapter,
 * resets the page and delay, and posts task. task advances one page per post, lengthening the
 * delay as it goes, and after page 15 it stops and calls the listener.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.telrilio.parent.R
import com.telrilio.parent.utils.loadRound

class VerticalBanner : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        viewPager2 = ViewPager2(context).apply {
            mUrl = ""
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Swiping is disabled, so only task moves the pager.
            isUserInputEnabled = false
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                override fun onCreateViewHolder(
                    parent: ViewGroup, viewType: Int
                ): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.item_vertical_banner, parent, false
                    )
                    return object : RecyclerView.ViewHolder(view) {

                    }
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val view = holder.itemView.findViewById<ImageView>(R.id.iv_pic)
                    view.loadRound(mUrl, null, R.dimen.corner_button)
                }

                override fun getItemCount(): Int {
                    // With this huge count the pager never runs out of pages to advance into.
                    return Int.MAX_VALUE
                }
            }
        }
        addView(viewPager2)
    }

    lateinit var viewPager2: ViewPager2
    var mOnTurnFinishListener: OnTurnFinishListener? = null
    interface OnTurnFinishListener {
        fun onTurnFinished()
    }

    var mUrl = ""
    private var mIntervalMillis: Long = 100L

    // Advances one page per tick, slowing down after page 5 and finishing at page 15
    var task: Runnable = object : Runnable {
        override fun run() {
            // The check comes before the increment. The last move lands on page 15, and the post
            // after it ends the roll instead of moving again.
            if (currentPage == 15) {
                stopTurning()
                mOnTurnFinishListener?.onTurnFinished()
                return
            }
            currentPage++
            if (currentPage >= 5) {
                // Trace: pages 1 to 4 each wait 100 ms, page 5 waits 120 ms, and each later page
                // adds 20 ms, so page 15 waits 320 ms before the finishing tick.
                mIntervalMillis += 20
            }
            viewPager2.setCurrentItem(currentPage, true)
            // The runnable reposts itself, which forms a chain that only stopTurning or the
            // page-15 check ends.
            postDelayed(this, mIntervalMillis)
        }
    }

    /**
     * Start turning.
     * @param imagePath String?
     * @param onTurnFinishListener OnTurnFinishListener
     */
    fun startTurning(
        imagePath: String?, onTurnFinishListener: OnTurnFinishListener
    ) {
        mUrl = imagePath ?: ""
        mOnTurnFinishListener = onTurnFinishListener
        viewPager2.adapter?.notifyDataSetChanged()
        // Pending ticks are removed before reposting, so calling startTurning again restarts one
        // chain instead of running two at once.
        stopTurning()
        currentPage = 0
        mIntervalMillis = 100L
        // The pager jumps to page 0 without animation, so a restart does not visibly scroll back.
        viewPager2.setCurrentItem(currentPage, false)
        postDelayed(task, mIntervalMillis)
    }

    private var currentPage = 0
    fun stopTurning() {
        // This only cancels the pending tick and does not notify the listener.
        removeCallbacks(task)
    }
}
