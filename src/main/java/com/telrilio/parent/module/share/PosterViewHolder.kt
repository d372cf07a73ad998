/*
 * Builds a shareable poster bitmap of a student's study report from an off-screen layout. init
 * fills the texts, picks a tree drawing from the number of topics and places one bubble per topic
 * around it through ConstraintLayout circle constraints, then starts the Glide loads for the logo
 * and the avatar. Whether the avatar succeeds or fails, its result starts the QR code load, and
 * the QR code's completion asks for the poster to be drawn. Drawing waits until the logo request
 * has settled: logoSettled and posterPending hand the pending draw over to onLogoSettled when the
 * QR chain finishes first. The finished bitmap goes to posterImageListener.
 */
package com.telrilio.parent.module.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.StudentStudyReport
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.utils.getHeadPlaceholder

class PosterViewHolder(private val context: Context) {

    /**
     * Receives each finished bitmap; while null, the bitmap is built and then dropped, so set it
     * before the image loads started by init can complete.
     */
    var posterImageListener:PosterImageListener? = null

    interface PosterImageListener {
        fun onPosterImageReady(bitmap: Bitmap)
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied; its size comes
     * only from the explicit measure in onPosterImageReady.
     */
    private val posterView = LayoutInflater.from(context)
        .inflate(R.layout.layout_poster_student_study_report, null)
    private var iv_avatar = posterView.findViewById<ImageView>(com.telrilio.parent.myx.R.id.iv_avatar)
    private val tv_title = posterView.findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_title)
    private val tv_practice_time = posterView.findViewById<TextView>(R.id.tv_practice_time)
    private val tv_speck_time = posterView.findViewById<TextView>(R.id.tv_speck_time)
    private val tv_listen_time = posterView.findViewById<TextView>(R.id.tv_listen_time)
    private val tv_slogan = posterView.findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_slogan)
    private var iv_qrcode = posterView.findViewById<ImageView>(com.telrilio.parent.myx.R.id.iv_qrcode)
    private val iv_tree = posterView.findViewById<ImageView>(R.id.iv_tree)
    private var iv_logo = posterView.findViewById<ImageView>(R.id.iv_logo)
    /**
     * True once the current logo request has either succeeded or failed; init resets it before
     * starting a new logo load.
     */
    private var logoSettled = false
    /**
     * Set when the QR chain finishes before the logo has settled, so onLogoSettled knows a draw is
     * owed; it is cleared when consumed so that pairing draws once.
     */
    private var posterPending = false
    private val layout_bubble_container =
        posterView.findViewById<ConstraintLayout>(R.id.layout_bubble_container)


    /**
     * A null report returns at once and leaves the poster unchanged.
     */
    fun init(studyReport: StudentStudyReport?) {
        studyReport?:return
        val realName = studyReport.englishName.orEmpty().ifEmpty { studyReport.realName.orEmpty() }
        tv_slogan.text = "${realName}宝宝的英语技能树"
        // The span covers the text after the last "语" up to the last "天", which is the day count.
        // For studyDays 12 and name "Amy", the string is "Amy宝宝,学英语12天了", "语" sits at 8 and "天" at
        // 11, so the span covers indices 9 to 10, "12". Because lastIndexOf is used, those
        // characters in the name do not move the span.
        val spannableString = SpannableString("${realName}宝宝,学英语${studyReport.studyDays}天了")
        val color = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary))
        spannableString.setSpan(
            color,
            spannableString.lastIndexOf("语") + 1,
            spannableString.lastIndexOf("天"),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_title.text = spannableString
        tv_practice_time.text = studyReport.topicCount.toString()
        tv_speck_time.text = studyReport.speakCount.toString()
        tv_listen_time.text = (studyReport.studyDuration / 60).toString()
        // Shuffles the report's own list in place, so which topic lands in which bubble slot
        // changes from call to call.
        studyReport.topicList?.shuffle()
        val topicListSize = studyReport.topicList?.size ?: 0
        // Bands of nine topics choose the tree: 0–8 gives level 1, 9–17 level 2, and so on, with
        // 36 or more giving level 5. For example, 20 topics give level 3.
        val treeLevel = when {
            topicListSize in 0..8 -> 1
            topicListSize in 9..17 -> 2
            topicListSize in 18..26 -> 3
            topicListSize in 27..35 -> 4
            else -> 5
        }
        // The margins set below are raw pixel values, and each level pairs a tree drawing with the
        // offsets that place it in the poster.
        val layoutParams = iv_tree.layoutParams as ViewGroup.MarginLayoutParams
        when (treeLevel) {
            1 -> {
                iv_tree.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_tree_level_1
                    )
                )
                layoutParams.bottomMargin = 220
                layoutParams.leftMargin = 416
                // Level 1 is handed to initLevel1 because its bubble positions depend on the exact
                // topic count.
                initLevel1(studyReport.topicList)
            }
            2 -> {
                iv_tree.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_tree_level_2
                    )
                )
                layoutParams.bottomMargin = 180
                layoutParams.leftMargin = 330
                // The first four topics get their own angle, text tilt and radius; every topic
                // from index four on uses the else position.
                studyReport.topicList?.forEachIndexed { index, s ->
                    when (index) {
                        0 -> addBubbleView(s, 80F, 15F, 300)
                        1 -> addBubbleView(s, 35F, -18F, 400)
                        2 -> addBubbleView(s, 5F, 10F, 480)
                        3 -> addBubbleView(s, 330F, 10F, 450)
                        else -> addBubbleView(s, 290F, -15F, 360)
                    }
                }
            }
            3 -> {
                iv_tree.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_tree_level_3
                    )
                )
                layoutParams.bottomMargin = 170
                layoutParams.leftMargin = 250
                studyReport.topicList?.forEachIndexed { index, s ->
                    when (index) {
                        0 -> addBubbleView(s, 80F, 15F, 400)
                        1 -> addBubbleView(s, 35F, -18F, 400)
                        2 -> addBubbleView(s, 5F, 10F, 480)
                        3 -> addBubbleView(s, 330F, 10F, 420)
                        else -> addBubbleView(s, 290F, -15F, 300)
                    }
                }
            }
            4 -> {
                iv_tree.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_tree_level_4
                    )
                )
                layoutParams.bottomMargin = 140
                layoutParams.leftMargin = 140
                studyReport.topicList?.forEachIndexed { index, s ->
                    when (index) {
                        0 -> addBubbleView(s, 90F, 15F, 350)
                        1 -> addBubbleView(s, 45F, -18F, 380)
                        2 -> addBubbleView(s, 355F, 10F, 350)
                        3 -> addBubbleView(s, 310F, -10F, 300)
                        else -> addBubbleView(s, 260F, 15F, 350)
                    }
                }
            }
            else -> {
                iv_tree.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_tree_level_5
                    )
                )
                layoutParams.bottomMargin = 140
                layoutParams.leftMargin = 65
                studyReport.topicList?.forEachIndexed { index, s ->
                    when (index) {
                        0 -> addBubbleView(s, 90F, 15F, 350)
                        1 -> addBubbleView(s, 45F, -18F, 380)
                        2 -> addBubbleView(s, 5F, 10F, 350)
                        3 -> addBubbleView(s, 310F, 10F, 300)
                        else -> addBubbleView(s, 260F, -15F, 360)
                    }
                }
            }
        }
        // Reassigning the params makes the new margins take effect in the next measure and layout.
        iv_tree.layoutParams = layoutParams
        // Cleared before the new logo load so drawing waits for this report's logo and not a
        // previous one.
        logoSettled = false
        // The logo and avatar loads run independently, and either may finish first.
        loadLogo(studyReport.instLogoUrl)
        loadHeadImage(studyReport)
    }

    /**
     * A null list returns without adding bubbles. Only counts 1 to 5 have placements, so any other
     * count adds none.
     */
    private fun initLevel1(topicList: ArrayList<String>?) {
        val topicListSize = topicList?.size ?: return
        return when (topicListSize) {
            1 -> addBubbleView(topicList[0], 30F, 45F, 210)
            2 -> topicList.forEachIndexed { index, s ->
                when (index) {
                    0 -> addBubbleView(s, 45F, 45F, 210)
                    else -> addBubbleView(s, 320F, 45F, 300)
                }
            }
            3 -> topicList.forEachIndexed { index, s ->
                when (index) {
                    0 -> addBubbleView(s, 60F, 15F, 250)
                    1 -> addBubbleView(s, 0F, -15F, 270)
                    else -> addBubbleView(s, 300F, -10F, 350)
                }
            }
            4 -> topicList.forEachIndexed { index, s ->
                when (index) {
                    0 -> addBubbleView(s, 75F, 15F, 300)
                    1 -> addBubbleView(s, 30F, -15F, 300)
                    2 -> addBubbleView(s, 340F, -15F, 360)
                    else -> addBubbleView(s, 290F, -10F, 350)
                }
            }
            5 -> topicList.forEachIndexed { index, s ->
                when (index) {
                    0 -> addBubbleView(s, 80F, 15F, 300)
                    1 -> addBubbleView(s, 35F, -18F, 450)
                    2 -> addBubbleView(s, 5F, 10F, 460)
                    3 -> addBubbleView(s, 330F, 10F, 450)
                    else -> addBubbleView(s, 290F, -15F, 360)
                }
            }
            else -> Unit
        }
    }

    /**
     * angle is in degrees measured clockwise from the top of iv_tree's center, radius is the pixel
     * distance from that center to the bubble's center, and textAngle tilts only the text inside
     * the bubble.
     */
    private fun addBubbleView(text: String, angle: Float, textAngle: Float, radius: Int) {
        // Inflated against the container with attachToRoot false, so the XML is resolved for that
        // parent; the bubble is attached later with the params built here.
        val bubbleItem = LayoutInflater.from(context)
            .inflate(R.layout.layout_bubble, layout_bubble_container, false)
        //宽度包裹内容
        val layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                0
            )
        val tv_text = bubbleItem.findViewById<TextView>(R.id.tv_text)
        tv_text.text = text
        tv_text.rotation = textAngle
        // The circle constraint refers to iv_tree by id, so the tree must be a child of
        // layout_bubble_container for the bubble to be placed.
        layoutParams.circleConstraint = R.id.iv_tree
        layoutParams.circleAngle = angle
        layoutParams.circleRadius = radius
        // With the height set to 0, the 1:1 ratio lets the dimension ratio size the bubble,
        // keeping it square.
        layoutParams.dimensionRatio = "w,1:1"
        layout_bubble_container.addView(bubbleItem, layoutParams)
    }

    /**
     * The gender-based placeholder is shown while loading and also on error, so a missing avatar
     * still leaves a head image on the poster.
     */
    private fun loadHeadImage(studyReport: StudentStudyReport?) {
        val placeholder = getHeadPlaceholder(Gender.parse(studyReport?.gender))
        val qrCode = studyReport?.weChatQrCodeUrl
        val headImage: String = studyReport?.avatarUrl ?: ""
        Glide.with(posterView)
            .load(headImage)
            .apply(
                RequestOptions()
                    .transform(CircleCrop())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
            )
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false afterwards also lets Glide deliver the resource into
                    // iv_avatar as its target.
                    iv_avatar.setImageDrawable(resource)
                    // The QR code is loaded only after the avatar settles, on success or failure.
                    // This way the bitmap is drawn once both images are final. The logo load is
                    // not part of this chain; drawing waits for it separately.
                    loadQCode(qrCode)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed avatar still continues to the QR step, so the poster is drawn with
                    // the placeholder.
                    loadQCode(qrCode)
                    return false
                }
            })
            .into(iv_avatar)
    }

    /**
     * A failed logo load still marks the logo as settled, so a pending poster draw is not held
     * back by it.
     */
    private fun loadLogo(logoUrl:String?) {
        Glide.with(posterView)
            .load(logoUrl)
            .apply(
                RequestOptions()
                    .transform(CenterInside())
                    .dontAnimate()
            )
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    iv_logo.setImageDrawable(resource)
                    onLogoSettled()
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    onLogoSettled()
                    return false
                }
            })
            .into(iv_logo)
    }

    /**
     * The second half of the draw gate. When the QR chain arrived first and left posterPending
     * set, the draw happens here.
     */
    private fun onLogoSettled() {
        logoSettled = true
        if (posterPending) {
            posterPending = false
            onPosterImageReady()
        }
    }

    /**
     * A null or empty QR address skips the request and goes straight to drawing. A failed request
     * also draws, leaving iv_qrcode with whatever it already shows.
     */
    private fun loadQCode(qrCode: String?) {
        if (qrCode.isNullOrEmpty()) {
            onPosterImageReady()
        } else {
            Glide.with(posterView)
                .load(qrCode)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        iv_qrcode.setImageDrawable(resource)
                        onPosterImageReady()
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        onPosterImageReady()
                        return false
                    }
                })
                .into(iv_qrcode)
        }
    }

    /**
     * Called when the QR step ends. If the logo has not settled, it only records that a draw is
     * pending and returns.
     */
    private fun onPosterImageReady() {
        if (!logoSettled) {
            posterPending = true
            return
        }
        // getDimension returns pixels as a float, and toInt truncates them to whole pixels.
        val posterHeight = context.resources.getDimension(R.dimen.poster_height).toInt()
        val posterWidth = context.resources.getDimension(R.dimen.poster_width).toInt()
        val widthSpec = View.MeasureSpec.makeMeasureSpec(posterWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(posterHeight, View.MeasureSpec.EXACTLY)
        // The view is never attached to a window, so without this explicit measure and layout it
        // would have no size and draw nothing.
        posterView.measure(widthSpec, heightSpec)
        posterView.layout(0, 0, posterView.measuredWidth, posterView.measuredHeight)
        // A new bitmap is created on each draw and passed to the listener, which then holds it.
        val bitmap = Bitmap.createBitmap(posterWidth, posterHeight, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // The white fill shows through any transparent areas of the layout in the shared
            // image.
            drawColor(Color.WHITE)
            posterView.draw(this)
        }
        posterImageListener?.onPosterImageReady(bitmap)
    }
}
