/*
 * Binds one TaskStep into a list row by filling its title, optional progress counts, progress
 * circle, icon, ripple, text colours and lock image. init must run before bind because every view
 * and both cached colours are lateinit or zero until init assigns them. The shake animator is kept
 * in the icon's view tag, so a recycled holder either restarts the one it already has or cancels
 * and clears it. Both branches of each choice set every field they touch, so a reused row never
 * keeps the previous step's state.
 */
package com.telrilio.parent.module.study

import android.animation.ObjectAnimator
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.TaskStep
import com.telrilio.parent.widget.RippleView
import com.telrilio.parent.widget.getShareAnim
import com.liulishuo.magicprogresswidget.MagicProgressCircle
import com.melmemex.widget.BaseViewHolder

class TaskViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<TaskStep>(resId, parent) {

    /**
     * Both colours are resolved once in init and reused on each bind; grayTextColor covers every
     * text of a step that is not passed.
     */
    private var grayTextColor: Int = 0
    private var normalTextColor: Int = 0
    private lateinit var tv_task_title: TextView
    private lateinit var tv_task_study_num: TextView
    private lateinit var tv_task_study_unit: TextView
    private lateinit var iv_image: ImageView
    private lateinit var progressbar: MagicProgressCircle
    private lateinit var iv_lock_image: ImageView
    private lateinit var tv_task_total_num: TextView
    private lateinit var rippleView: RippleView

    override fun init(context: Context) {
        super.init(context)
        grayTextColor = ContextCompat.getColor(context, R.color.text_second)
        normalTextColor = ContextCompat.getColor(context, R.color.text_normal)
        tv_task_title = itemView.findViewById(R.id.tv_task_title)
        rippleView = itemView.findViewById(R.id.rippleView)
        tv_task_study_num = itemView.findViewById(R.id.tv_task_study_num)
        tv_task_total_num = itemView.findViewById(R.id.tv_task_total_num)
        tv_task_study_unit = itemView.findViewById(R.id.tv_task_study_unit)
        iv_image = itemView.findViewById(R.id.iv_image)
        iv_lock_image = itemView.findViewById(R.id.iv_lock_image)
        // The progress circle's id comes from com.telrilio.parent.myx.R, not the R class used for
        // the other views.
        progressbar = itemView.findViewById(com.telrilio.parent.myx.R.id.progressbar)
    }

    /**
     * bind calls this only when the icon has no animator stored under tag_coin_anim, and then
     * stores the result there.
     */
    private fun createShakeAnim(): ObjectAnimator {
        return getShareAnim(iv_image, 0f)
    }

    override fun bind(item: TaskStep, position: Int) {
        super.bind(item, position)
        tv_task_title.text = item.name
        // Hidden progress text is cleared to null so a recycled row cannot show old counts; for
        // example studyNum 3, totalNum 10 and unit "min" show "3", "/10" and "(min)".
        if (item.showProgressText) {
            tv_task_study_num.text = "${item.studyNum}"
            tv_task_total_num.text = "/${item.totalNum}"
            tv_task_study_unit.text = "(${item.unit})"
        } else {
            tv_task_total_num.text = null
            tv_task_study_num.text = null
            tv_task_study_unit.text = null
        }
        progressbar.setSmoothPercent(item.percent)
        iv_image.setImageDrawable(ContextCompat.getDrawable(context, item.passDrawableRes))
        // The shake animation runs only for a to-do step of this type; every other bind stops it.
        if (item.type == "领取积分" && item.isTodo) {
            // Keeping the animator in the tag lets later binds of the same view restart it instead
            // of creating another.
            var tag = iv_image.getTag(R.integer.tag_coin_anim)
            val anim = if (tag == null) {
                createShakeAnim().also {
                    iv_image.setTag(R.integer.tag_coin_anim, it)
                }
            } else {
                tag as ObjectAnimator
            }
            anim.start()
        } else {
            // Cancelling, clearing the tag and setting rotation to 0 leaves a recycled icon at
            // rest with nothing stored for the next bind.
            iv_image.getTag(R.integer.tag_coin_anim)?.let {
                (it as ObjectAnimator).cancel()
                iv_image.setTag(R.integer.tag_coin_anim, null)
            }
            iv_image.rotation = 0f
        }
        rippleView.showRipple(item.isTodo)

        // A passed step gets normal and accent colours and no lock image; any other step gets gray
        // text and the lock drawable.
        if (item.isPass) {
            tv_task_title.setTextColor(normalTextColor)
            tv_task_study_num.setTextColor(ContextCompat.getColor(context, R.color.yellow_light))
            tv_task_total_num.setTextColor(normalTextColor)
            tv_task_study_unit.setTextColor(ContextCompat.getColor(context, R.color.text_third))
            iv_lock_image.setImageDrawable(null)
        } else {
            tv_task_title.setTextColor(grayTextColor)
            tv_task_study_num.setTextColor(grayTextColor)
            tv_task_total_num.setTextColor(grayTextColor)
            tv_task_study_unit.setTextColor(grayTextColor)
            iv_lock_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_task_step_lock))
        }
    }
}
