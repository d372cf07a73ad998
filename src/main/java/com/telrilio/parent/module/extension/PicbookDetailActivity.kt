/*
 * Shows one picture book's detail screen from the PicbookDetailBean passed in the "picbook_detail"
 * extra, and launches PicbookContentActivity in one of two modes. onCreate binds the passed bean
 * with initData. It then calls initOnce, which fetches the book's content list in the background
 * and wires the play and follow buttons. initOnce also stores a lambda that re-fetches the detail
 * and runs initData again; onResume calls it, so stars and study status reload on every return to
 * the screen. mPicbookDetail and mPicbookContent are the state handed on to the content screen.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.bean.PicbookContentBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.widget.ThinTextView
import com.telrilio.parent.widget.ThreeStarView
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.Scheduler_io
import com.melmemex.http.transformer.Scheduler_main
import com.trello.rxlifecycle2.android.ActivityEvent
import java.util.Locale

class PicbookDetailActivity : BaseActivity() {
    /**
     * Holds the result of getPicbookContent and stays null until that request succeeds, so a
     * button tapped earlier passes a null list to the content screen.
     */
    private var mPicbookContent: ArrayList<PicbookContentBean>? = null
    /**
     * Replaced by every initData call; the report link and the content launch read it, so they use
     * the detail bound most recently.
     */
    private lateinit var mPicbookDetail: PicbookDetailBean
    /**
     * Set in initOnce; it stays null when the intent carries no detail, and then onResume does
     * nothing.
     */
    private var mRefreshData: (() -> Unit)? = null

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume right after onCreate, so the detail is fetched again as
        // soon as the screen opens.
        mRefreshData?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picbook_detail)
        // Without the extra neither call runs: nothing is shown, the buttons get no listeners and
        // no refresh is set up.
        intent.getParcelableExtra<PicbookDetailBean>("picbook_detail")?.apply {
            initData(this)
            initOnce(this)
        }
    }

    private fun initOnce(item: PicbookDetailBean) {
        Repository.extensionApi.getPicbookContent(item.bookId)
            .compose(Scheduler_io())
            .subscribe({
                LogUtil.i("$it")
                if (it.isSuccess) {
                    this@PicbookDetailActivity.mPicbookContent = it.result
                }
            }, {
                LogUtil.e("$it")
            })

        // 点击播放
        findViewById<MaterialButton>(R.id.mb_play_picbook_detail_activity)
            .setOnClickListener {
                startPicbookContentActivity(1)
            }

        findViewById<MaterialButton>(R.id.mb_follow_picbook_detail_activity)
            .setOnClickListener {
                startPicbookContentActivity(2)
            }

        // The subscription is bound to DESTROY, so a response that arrives after the activity is
        // destroyed never reaches initData.
        mRefreshData = {
            Repository.extensionApi.getPicbookDetail(item.bookId)
                .compose(Scheduler_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    if (it.isSuccess) {
                        LogUtil.d("刷新绘本的星星数据，data=${it.result}")
                        initData(it.result)
                    }
                }, {
                    LogUtil.e("$it")
                })
        }

    }


    /**
     * Runs once at creation and again after each successful refresh, so every pass rebuilds the
     * texts, cover and status area from item.
     */
    fun initData(item: PicbookDetailBean) {
        this.mPicbookDetail = item

        LogUtil.i("${javaClass.simpleName}, picbook=${mPicbookDetail}")
        // A null lv or intro prints as empty; for example, lv "A" with a null intro gives "难度：A"
        // followed by a line break.
        findViewById<ThinTextView>(R.id.tv_level_message_picbook_detail_activity).text =
            "难度：${item.lv ?: ""}\r\n${item.intro ?: ""}"
        findViewById<AppCompatTextView>(R.id.tv_name_picbook_detail_activity).text =
            item.name


        Glide.with(findViewById<ShapeableImageView>(R.id.siv_cover_picbook_detail_activity))
            .load(item.coverUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById(R.id.siv_cover_picbook_detail_activity))

        //已阅读：viewed,completed
        // 已下载但未跟读：downloaded, 已跟读: played
        when (item.studyStatus?.uppercase(Locale.US)) {
            "VIEWED", "COMPLETED" -> {
                // Status is matched after uppercase(Locale.US), so "completed" and "COMPLETED"
                // both land here; a null status falls to the else branch.
                findViewById<ThinTextView>(R.id.tv_state_picbook_detail_activity).visibility =
                    View.GONE
            }
            else -> {
                // Every other status, null included, hides the stars and shows the state label;
                // the label's text is set below only for DOWNLOADED and PLAYED.
                findViewById<ThreeStarView>(R.id.tsv_star_picbook_detail_activity).visibility =
                    View.GONE
                findViewById<ThreeStarView>(R.id.tsv_star_picbook_detail_activity).visibility =
                    View.GONE
                findViewById<ThinTextView>(R.id.tv_state_picbook_detail_activity).visibility =
                    View.VISIBLE
            }
        }

        // For example, "played" keeps the label shown by the first when and gives it
        // studyStatusText on the not-follow background, while "completed" shows the star count and
        // the report link instead.
        when (item.studyStatus?.uppercase(Locale.US)) {
            "DOWNLOADED" -> {
                findViewById<ThinTextView>(R.id.tv_state_picbook_detail_activity).apply {
                    text = item.studyStatusText
                    setBackgroundResource(R.drawable.ic_picbook_not_finish)
                }
            }
            "PLAYED" -> {
                findViewById<ThinTextView>(R.id.tv_state_picbook_detail_activity).apply {
                    text = item.studyStatusText
                    setBackgroundResource(R.drawable.ic_picbook_not_follow)
                }
            }
            "COMPLETED" -> {
                findViewById<ThreeStarView>(R.id.tsv_star_picbook_detail_activity).apply {
                    visibility = View.VISIBLE
                    setStarsNumber(mPicbookDetail.star)
                }
                findViewById<ThinTextView>(R.id.tv_report_picbook_detail_activity).visibility =
                    View.VISIBLE

                findViewById<ThinTextView>(R.id.tv_report_picbook_detail_activity)
                    .setOnClickListener {
                        // The link is built when the user taps, so it uses the child id and token
                        // current at that moment and the bookId last bound.
                        val linkUrl = Constant.StaticHtml.PICBOOK_FOLLOW_REPORT_URL(
                            mPicbookDetail.bookId,
                            UserManager.getCurrentChildId(),
                            UserManager.getToken(),
                            true
                        )

                        LogUtil.i("linkUrl=${linkUrl}")
                        WebViewActivity.start(this@PicbookDetailActivity, linkUrl)
                    }
            }
            else -> {

            }
        }


    }


    /**
     * mode is 1 from the play button and 2 from the follow button; the detail and the content list
     * are passed as they stand at tap time.
     */
    private fun startPicbookContentActivity(mode: Int) {
        if (isResourcesOK()) {
            val intent = Intent(this, PicbookContentActivity::class.java)
            intent.putExtra("picbook_content_mode", mode)
            intent.putExtra("picbook_detail", mPicbookDetail)
            intent.putParcelableArrayListExtra("picbook_content", mPicbookContent)
            startActivity(intent)
        }
    }

    private fun isResourcesOK(): Boolean {
        return true // 暂不做任何事情
    }

    fun onBack(view: View) {
        finish()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, picbookDetail: PicbookDetailBean) {
            // Uses the same "picbook_detail" key that onCreate reads.
            context.startActivity(
                Intent(context, PicbookDetailActivity::class.java).putExtra(
                    "picbook_detail",
                    picbookDetail
                )
            )
        }
    }
}
