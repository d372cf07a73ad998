/*
 * Builds a shareable ranking picture for the current child from an inflated layout. The layout is
 * filled with the child's name and campus, a styled sentence giving immersion minutes, rank and
 * percent beaten, a slogan, and a QR code. The avatar loads asynchronously through Glide, and
 * either Glide callback, success or failure, calls create. create renders the view to a bitmap and
 * passes it to listener. The result therefore arrives only through the callback, so listener must
 * be set before the avatar load finishes.
 */
package com.telrilio.parent.module.rank

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankShareInfo
import com.telrilio.parent.module.rank.bean.RankType
import com.telrilio.parent.utils.ZxingUtils
import com.telrilio.parent.utils.printMemory

class RankSharePicCreator(val context: Context, val rankType: RankType?, val myRankInfo: RankInfo?, val rankShareInfo: RankShareInfo?) {

    /**
     * Receives the rendered bitmap from create; if it is still null when create runs, the picture
     * is dropped.
     */
    var listener: OnRankShareAvatarImageListener? = null

    @SuppressLint("CheckResult")
    fun getShareView() {
        // Inflated with no parent, so it is never attached to a window and create has to measure
        // and lay it out by hand.
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_rank_share, null)
        val tvName = inflate.findViewById<TextView>(R.id.tv_name)
        tvName.text = UserManager.getChildDisplayName()
        val tvCampus = inflate.findViewById<TextView>(R.id.tv_campus)
        tvCampus.text = "${UserManager.getCurrentChild()?.organizationName}-${UserManager.getCurrentChild()?.campusName}"
        val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
        val builder = SpanUtils.with(tvContent)
        // Missing rank info shows 0 minutes.
        val durationMin = myRankInfo?.durationMin ?: 0
        // A null rankType, or any time type other than month or week, uses the wording for today.
        val timeMessage = "${when (rankType?.timeType) {
            RankTypeTime.MONTH -> "本月"
            RankTypeTime.WEEK -> "本周"
            else -> "今日"
        }}英文浸泡时长 "
        val areaMessage = when (rankType?.areaType) {
            RankTypeArea.ALL -> "全国"
            RankTypeArea.SCHOOL -> "全校"
            else -> "全班"
        }
        // A ranking text equal to the unranked marker makes rankPre the whole unranked phrase and
        // rankMessage empty, so no number gets highlighted; otherwise a null ranking text shows as
        // "0".
        val rankPre = if (myRankInfo != null && myRankInfo.rankingText != "未上榜") "排名第 " else "排名未上榜"
        val rankMessage = if (myRankInfo != null && myRankInfo.rankingText != "未上榜") myRankInfo.rankingText ?: "0" else ""
        // Uses different school wording from areaMessage; null or unknown area types fall back to
        // the class wording.
        val rankAreaMessage = when (rankType?.areaType) {
            RankTypeArea.ALL -> "全国"
            RankTypeArea.SCHOOL -> "本校"
            RankTypeArea.CLASS -> "本班"
            else -> "本班"
        }

        // Each setFontSize and setForegroundColor call styles only the span appended just before
        // it. Only the minutes, the rank and the percent are therefore enlarged and colored.
        builder.append(timeMessage)
            .append("$durationMin")
            .setFontSize(28, true)
            .setForegroundColor(Color.parseColor("#A00000"))
            .append(" 分钟，$areaMessage$rankPre")
            .append(rankMessage)
            .setFontSize(28, true)
            .setForegroundColor(Color.parseColor("#A00000"))
            .append("，打败$rankAreaMessage")
            .append(" ${rankShareInfo?.exceedPercent}% ")
            .setFontSize(28, true)
            .setForegroundColor(Color.parseColor("#A00000"))
            .append("的同学")
            .create()
        inflate.findViewById<TextView>(R.id.tv_slogan).text = rankShareInfo?.slogan
        val ivQrCode = inflate.findViewById<ImageView>(R.id.iv_qrcode)
        // Encodes the institution website URL into a square QR code 100dp wide.
        val bitmap = ZxingUtils.createQRCode(rankShareInfo?.instWebsiteUrl, ConvertUtils.dp2px(100F), 1)
        ivQrCode.setImageBitmap(bitmap)
        // Both callbacks return false, so Glide still delivers the image to the target after the
        // listener has run.
        Glide.with(inflate).load(UserManager.getCurrentChild()?.avatarUrl).listener(object : RequestListener<Drawable> {
            // On failure the picture is still rendered, only without the avatar.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                create(inflate)
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Glide calls the listener before its own target sets the image, and create draws
                // immediately, so the drawable must be set here by hand.
                inflate.findViewById<ImageView>(R.id.iv_avatar).setImageDrawable(resource)
                create(inflate)
                return false
            }

        }).transform(CircleCrop()).into(inflate.findViewById<ImageView>(R.id.iv_avatar))

    }

    // Lays the view out at screen size and renders it into a half-size bitmap
    fun create(view: View) {
        // Exact specs lay the view out as if it filled the screen; a 1080x2340 screen gives a
        // 540x1170 bitmap.
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val mPicWidth = (screenWidth * 0.5f).toInt()
        val mPicHeight = (screenHeight * 0.5f).toInt()
        // RGB_565 has no alpha and uses 2 bytes per pixel, so 540x1170 takes 1,263,600 bytes. The
        // white fill gives transparent areas of the layout a background.
        val bitmap = Bitmap.createBitmap(mPicWidth, mPicHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // Scaling before drawing fits the full-size layout into the half-size bitmap.
        canvas.scale(0.5f, 0.5f)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        bitmap.printMemory()
        listener?.onAvatarReady(bitmap)
    }

    /**
     * Despite the method name, the callback receives the whole rendered share picture, not just
     * the avatar.
     */
    interface OnRankShareAvatarImageListener {
        fun onAvatarReady(bitmap: Bitmap?)
    }

}
