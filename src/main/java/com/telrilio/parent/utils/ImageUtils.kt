/*
 * Wraps Glide in ImageView extension functions that load child avatars and plain, center-cropped,
 * rounded and circular images. Each loader builds a RequestOptions and may add an error drawable.
 * It then adds crop transforms before loading into the view itself. Avatar loaders pick their
 * error drawable from the child's gender through getHeadPlaceholder. The rounded loaders resolve a
 * dimen resource to pixels and all pass through loadRoundPx. createRoundPlaceholder builds a gray
 * rounded fallback for them.
 */
package com.telrilio.parent.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telrilio.parent.R
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.widget.GlideCircleTransformWithBorder
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation

/**
 * A null child passes a null gender to Gender.parse and a null URL onward, so the result rests on
 * whatever drawable that parsed gender selects.
 */
fun ImageView.loadHeadImgByChild(child: Child?, @ColorInt borderColor: Int? = null) {
    val gender = Gender.parse(child?.gender)

    loadHeadImgByChild(child?.avatarUrl, gender, borderColor)
}

/**
 * Uses full disk caching and no animation, and the gender picks the error drawable. Only a
 * non-null borderColor adds a transform: a circle crop with a 2 dp border in that color. Without
 * it the image keeps the view's own scaling.
 */
fun ImageView.loadHeadImgByChild(url: String?, gender: Gender, @ColorInt borderColor: Int? = null) {
    val headPlaceholder = getHeadPlaceholder(gender)
    val options =
        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
    Glide.with(this)
        .load(url)
        .apply(
            options.error(headPlaceholder)
                .dontAnimate()
                .apply {
                    borderColor?.let {
                        // dp2px scales the 2 dp width by screen density, e.g. 6 px at 3x.
                        this.transform(CropCircleWithBorderTransformation(ConvertUtils.dp2px(2f), borderColor))
                    }
                }
        ).into(this)
}

/**
 * Only Gender.WOMAN maps to the female drawable; every other value falls back to the male one.
 */
fun getHeadPlaceholder(gender: Gender): Int {
    return when (gender) {
        Gender.WOMAN -> R.drawable.ic_student_female
        else -> R.drawable.ic_student_male
    }
}

/**
 * Sets nothing beyond the error drawable, with no crop transform, so the view's ScaleType alone
 * decides how the image fits.
 */
fun ImageView.loadImageFitxy(url: String?, @DrawableRes placeholderId: Int) {
    val options = RequestOptions()
        .error(placeholderId)
    Glide.with(this)
        .load(url)
        .apply(options)
        .into(this)
}

/**
 * [ImageView]仅需设置[ImageView.ScaleType]属性
 */
fun ImageView.loadImage4Child(child: Child?) {
    val gender = Gender.parse(child?.gender)
    // The fallback follows the child's gender in the same way as the avatar loaders.
    val headPlaceholder = getHeadPlaceholder(gender)

    val options = RequestOptions().transform(CenterCrop()).error(headPlaceholder)
    Glide.with(this)
        .load(child?.avatarUrl ?: "")
        .apply(options)
        .into(this)
}

/**
 * Always center-crops. The error drawable is added only when an id is given.
 */
fun ImageView.loadImage(url: String?, @DrawableRes placeholderId: Int? = null) {
    var options = RequestOptions().transform(CenterCrop())
    if (placeholderId != null) {
        options = options.error(placeholderId)
    }
    Glide.with(this)
        .load(url)
        .apply(options)
        .into(this)
}

/**
 * A null id gives null, which loadRoundPx reads as no error drawable.
 */
private fun getPlaceholderDrawable(context: Context, @DrawableRes placeholderId: Int?): Drawable? {
    return if (placeholderId != null)
        ContextCompat.getDrawable(context, placeholderId)
    else null
}

/**
 * The gray fallback uses the same pixel radius as the image, so a failed load keeps the rounded
 * outline. E.g. an 8dp dimen at 2x density gives 16 px for both.
 */
fun ImageView.loadSimpleRound(url: String?, @DimenRes cornerRadiusRes: Int) {
    loadRound(
        url,
        createRoundPlaceholder(ContextCompat.getColor(context, R.color.gray), context.resources.getDimension(cornerRadiusRes).toInt()),
        cornerRadiusRes
    )
}

/** A radius id of 0, the default, means no rounding. */
private fun ImageView.roundRadiusPx(@DimenRes roundRadius: Int) =
    if (roundRadius == 0) 0 else context.resources.getDimension(roundRadius).toInt()

/**
 * 加载圆角图片，只调用这个接口吧
 *
 * @param roundRadius 单位：dimen资源id
 */
fun ImageView.loadRound(url: String?, @DrawableRes placeholderId: Int? = null,  @DimenRes roundRadius: Int = 0) {
    loadRoundPx(url, getPlaceholderDrawable(context, placeholderId), roundRadiusPx(roundRadius))
}

fun ImageView.loadRound(url: String?, placeholderDrawable: Drawable,  @DimenRes roundRadius: Int = 0) {
    loadRoundPx(url, placeholderDrawable, roundRadiusPx(roundRadius))
}

/**
 * @param roundRadiusPx 单位：px
 */
fun ImageView.loadRoundPx(url: String?, placeholderDrawable: Drawable? = null, roundRadiusPx: Int) {
    var options = RequestOptions()
    if (placeholderDrawable != null) {
        options = options.error(placeholderDrawable)
    }
    // CenterCrop is listed before the corners, so the rounding applies to the cropped area that
    // fills the view rather than the raw bitmap.
    val corners = RoundedCorners(roundRadiusPx)
    Glide.with(context)
        .load(url)
        .apply(options.transform(CenterCrop(), corners))
        .into(this)
}

/**
 * cornerRadius is in pixels. No size is set, so the drawable takes the bounds of whatever it
 * fills.
 */
fun createRoundPlaceholder(@ColorInt color: Int, cornerRadius: Int): Drawable {
    return GradientDrawable().apply {
        setColor(color)
        shape = GradientDrawable.RECTANGLE
        this.cornerRadius = cornerRadius.toFloat()
    }
}

/**
 * The later transform call replaces the circleCrop set just before it, so the final shape comes
 * from GlideCircleTransformWithBorder alone.
 */
fun ImageView.loadCircleWithBorder(url: String?, placeholderDrawable: Drawable?, borderWidth: Int, @ColorInt borderCorlor: Int) {
    Glide.with(context)
        .load(url)
        .circleCrop()
        .error(placeholderDrawable)
        .transform(
            GlideCircleTransformWithBorder(
            context,
            borderWidth,
            borderCorlor)
        )
        .into(this)
}

/**
 * @param placeholderId 占位图
 * @param borderWidthPx 单位：px
 */
private fun ImageView.loadCircleWithBorder(url: String?, placeholderId: Int? = null, borderWidthPx: Int = 0, @ColorInt borderColor: Int? = null) {
    val options =
        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
    var options1 = options
    if (placeholderId != null) {
        options1 = options1.error(placeholderId)
    }
    Glide.with(this)
        .load(url)
        .apply(
            options1.dontAnimate()
                .apply {
                    // With a color, the crop draws a border of borderWidthPx. Without one it is a
                    // plain circle crop and borderWidthPx has no effect.
                    if (borderColor != null) {
                        this.transform(CropCircleWithBorderTransformation(borderWidthPx, borderColor))
                    } else {
                        this.transform(CircleCrop())
                    }
                }
        )
        .into(this)
}
