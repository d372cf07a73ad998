/*
 * Collects lesson feedback for one topic. The user toggles feedback categories in a list and types
 * a message, and the submit button is enabled only while at least one category is checked and the
 * text is not blank. Both the item click listener and the text watcher recompute that state, so
 * either input can lock or unlock the button. On submit, the checked types are joined with commas
 * and posted with the topic id and text. The request runs on an IO thread, and on success a toast
 * is shown and the screen closes.
 */
package com.telrilio.parent.module.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.telrilio.parent.R
import com.telrilio.parent.module.question.bean.FeedbackType
import com.telrilio.parent.module.question.model.QuestionModel
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.text.SimpleTextWatcher
import com.telrilio.parent.http.BaseSubscriber
import com.melmemex.utils.ToastUtil

class LessonFeedbackActivity : BaseActivity() {
    companion object {
        /**
         * The topic id is passed as the topic_id extra, which mTopicId reads back later.
         */
        fun start(context: Context, topicId: Int) {
            context.startActivity(Intent(context, LessonFeedbackActivity::class.java).apply {
                putExtra("topic_id", topicId)
            })
        }
    }

    /**
     * If the extra is absent or the intent is null, the value is -1, and that -1 is sent unchanged
     * as topicId.
     */
    private val mTopicId by lazy { intent?.getIntExtra("topic_id", -1) ?: -1 }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_lesson_feedback)
        setCenterTitle("问题反馈")
        val datas = listOf(
            FeedbackType("图片有误"),
            FeedbackType("音频有误"),
            FeedbackType("答案有误"),
            FeedbackType("题目设计不合理"),
            FeedbackType("其他")
        )
        val adapter = FeedbackTypeAdapter(datas.toMutableList())
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                // This changes the FeedbackType objects themselves. The adapter's mutable copy of
                // the list holds the same objects, so the adapter sees the new flag.
                datas[position].isChecked = !datas[position].isChecked
                findViewById<AppCompatButton>(R.id.btn_feedback_submit).isEnabled =
                    (datas.any { it.isChecked } && !findViewById<TextInputEditText>(R.id.et_feedback).text.isNullOrBlank())
                // Only the toggled row is redrawn to show its new checked state.
                adapter.notifyItemChanged(position)
            }
        })
        (findViewById<RecyclerView>(R.id.type_recyclerview)).adapter = adapter
        findViewById<TextInputEditText>(R.id.et_feedback).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                findViewById<AppCompatButton>(R.id.btn_feedback_submit).isEnabled =
                    (datas.any { it.isChecked } && !findViewById<TextInputEditText>(R.id.et_feedback).text.isNullOrBlank())
                findViewById<AppCompatButton>(R.id.btn_feedback_submit).isEnabled =
                    (adapter.data.any { it.isChecked } && !findViewById<TextInputEditText>(R.id.et_feedback).text.isNullOrBlank())
            }
        })

        findViewById<AppCompatButton>(R.id.btn_feedback_submit).setOnClickListener {
            QuestionModel.questionApi.feedback(
                JsonBody.Builder()
                    .add("topicId", mTopicId)
                    .add("type", TextUtils.join(",", datas.filter { it.isChecked }.map { it.type }))
                    .add("content", findViewById<TextInputEditText>(R.id.et_feedback).text.toString())
                    .build()
            ).compose(RxSchedulerHelper.io_main()).subscribe(object : BaseSubscriber<Any>() {
                // Only success is overridden here, so failures get no handling in this activity.
                override fun onSuccess(t: Any?) {
                    ToastUtil.toast(this@LessonFeedbackActivity, "提交成功！感谢您的反馈")
                    finish()
                }
            })
        }
    }

}
