/*
 * Feeds a `ViewPager2` with one page per `PicbookContentBean`, each showing a rounded cover image
 * and its sentence. If the page's last evaluation has words, the sentence is replaced by those
 * words, coloured by score. Each holder remembers the `bookContentId` it last loaded, so rebinding
 * the same page skips a new image request. The list is only read here and is held by reference.
 */
package com.telrilio.parent.module.extension.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.PicbookContentActivity
import com.telrilio.parent.module.extension.bean.PicbookContentBean
import com.telrilio.parent.module.extension.bean.PicbookFollowResultBean

class PicbookContentCoverViewPager2Adapter(
    private val mPicbookContent: ArrayList<PicbookContentBean>
) : RecyclerView.Adapter<PicbookContentCoverViewPager2Adapter.PicbookContentCoverViewPager2AdapterViewHolder>() {

    class PicbookContentCoverViewPager2AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCover: AppCompatImageView = itemView.findViewById(R.id.iv_cover_vp2_picbook_content_activity)
        var tvSentence: TextView = itemView.findViewById(R.id.tv_sentence_vp2_picbook_content_activity)

        /**
         * Holds the `bookContentId` whose cover is currently loaded into `ivCover`. It is null
         * until the first bind.
         */
        var id: Int? = null
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PicbookContentCoverViewPager2AdapterViewHolder {
        return PicbookContentCoverViewPager2AdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.viewpager_cover_picbook_content, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: PicbookContentCoverViewPager2AdapterViewHolder,
        position: Int
    ) {
        mPicbookContent[position].apply {
            // A null result and an empty word list both fall back to the plain sentence, so the
            // `!!` in the else branch only runs when words exist.
            if (this.lastEvaluationResult?.wordList.isNullOrEmpty()) {
                holder.tvSentence.text = this.sentence
            } else {
                setEvaluationResultText(holder.tvSentence, this.lastEvaluationResult!!)
            }

            // A fresh holder, or one recycled from another page, loads the new cover. Rebinding
            // the same page keeps the current image.
            if (holder.id == null || holder.id != this.bookContentId) {
                Glide.with(holder.ivCover).load(this.imageUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(50))).into(holder.ivCover)
                holder.id = this.bookContentId
            }
        }
    }

    override fun getItemCount(): Int {
        return mPicbookContent.size
    }

    // 设置评测结果
    private fun setEvaluationResultText(
        textView: TextView,
        evaluationResult: PicbookFollowResultBean
    ) {
        // Appends each word in turn, coloured green when its score is above 60 and black
        // otherwise. For example, scores 80 and 60 give one green word and one black word.
        SpanUtils.with(textView)
            .apply {
                evaluationResult.wordList!!.forEachIndexed { pos, item ->
                    this.append(item.char)
                        .setForegroundColor(
                            if (item.score > 60) PicbookContentActivity.GREEN else PicbookContentActivity.BLACK
                        )
                    // Adds a single space between words but none after the last one.
                    if (pos < (evaluationResult.wordList.size - 1)) {
                        this.append(" ")
                    }
                }
            }
            .create()
    }
}
