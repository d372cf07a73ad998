/*
 * Full-screen dialog that builds a rank picture and shares it to WeChat or WeChat Moments.
 * onViewCreated reads the user's own rank and the chosen class from the arguments, then requests
 * share data for the rank's area and time type. On success, RankSharePicCreator hands back a
 * bitmap through its listener; the bitmap is shown as a preview and saved to a file on an IO
 * thread. The share buttons pass whatever mSharePicFile holds at that moment, which is null until
 * the save has finished.
 */
package com.telrilio.parent.module.rank

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankShareInfo
import com.telrilio.parent.module.rank.bean.RankType
import com.telrilio.parent.module.rank.model.RankModel
import com.telrilio.parent.module.share.ShareManager
import com.telrilio.parent.utils.saveBitmap
import com.melmemex.app.BaseDialogFragment
import com.trello.rxlifecycle2.android.FragmentEvent
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class RankShareDialog : BaseDialogFragment() {

    /**
     * Filled from the arguments in onViewCreated, not at construction time.
     */
    var mMyRankInfo: RankInfo? = null
    var mSelectClass: ClassInfo? = null
    /**
     * Reads the arguments on first access, and the !! throws if the dialog was created without
     * arguments, so newInstance must always supply rank_type.
     */
    val mRankType by lazy { arguments!!.getParcelable<RankType>("rank_type") }
    /**
     * Set only on the main thread once the saved file is emitted; it stays null before that.
     */
    var mSharePicFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_common_transparent)
    }

    /**
     * A width of 1.0 together with the MATCH_PARENT height makes the dialog cover the whole
     * screen.
     */
    override fun getWidthPercent(): Double {
        return 1.0
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_rank_share
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mMyRankInfo = arguments?.getParcelable("rank_myrank")
        mSelectClass = arguments?.getParcelable("rank_class_select")

        // The request starts before the click listeners are set, but it completes asynchronously,
        // so a share tap can arrive while mSharePicFile is still null.
        getShareInfo()

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_share_monments)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    shareRankInfo(SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            })

        requireView().findViewById<TextView>(R.id.tv_share_wechat)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    shareRankInfo(SHARE_MEDIA.WEIXIN)
                }
            })


        val layoutParams =
            requireView().findViewById<ImageView>(R.id.iv_share_pic).layoutParams as ConstraintLayout.LayoutParams
        // The "w," prefix makes ConstraintLayout derive the width from the height using the
        // screen's width:height ratio. For example, on a 1080x2340 screen a preview 1000px tall
        // comes out about 462px wide.
        layoutParams.dimensionRatio =
            "w," + ScreenUtils.getScreenWidth().toString() + ":" + ScreenUtils.getScreenHeight().toString()
        requireView().findViewById<ImageView>(R.id.iv_share_pic).layoutParams = layoutParams
    }

    fun shareRankInfo(platform: SHARE_MEDIA) {
        ShareManager.shareImage(context, mSharePicFile, platform)
    }

    private fun getShareInfo() {
        val areaType = mRankType.areaType
        val timeType = mRankType.timeType
        // Passes a null class id when no class was chosen.
        RankModel.getRankShareInfo(areaType, timeType, mSelectClass?.instClassId)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<RankShareInfo>() {
                override fun onSuccess(data: RankShareInfo?) {
                    // The creator receives the rank type, the user's own rank and the fetched
                    // share data, and the finished bitmap reaches this dialog only through
                    // onAvatarReady.
                    RankSharePicCreator(context, mRankType, mMyRankInfo, data).apply {
                        listener = (object : RankSharePicCreator.OnRankShareAvatarImageListener {
                            override fun onAvatarReady(bitmap: Bitmap?) {
                                // The avatar's load is not bound to the dialog, so this can
                                // come after the dialog has closed, when view is null.
                                view?.findViewById<ImageView>(R.id.iv_share_pic)?.setImageBitmap(bitmap)
                                // This request and the share-info request are both bound to
                                // DESTROY_VIEW, so closing the dialog drops their pending results.
                                Observable.create(ObservableOnSubscribe<File> {
                                    // Saves the bitmap on the IO scheduler under a millisecond
                                    // timestamp name ending in .jpg; the !! turns a null from
                                    // saveBitmap into an exception instead of an emitted file.
                                    it.onNext(saveBitmap(context, bitmap, System.currentTimeMillis().toString() + ".jpg")!!)
                                }).subscribeOn(Schedulers.io())
                                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : Consumer<File> {
                                    override fun accept(t: File?) {
                                        // Runs on the main thread, so the share clicks read the
                                        // file on the same thread that sets it.
                                        mSharePicFile = t
                                    }
                                })
                            }
                        })
                    }.getShareView()
                }
            })
    }

    companion object {
        val TAG = "RankShareDialog"

        /**
         * The keys must match the ones read in onViewCreated and by mRankType, and rankType is
         * non-null because mRankType reads it with no fallback.
         */
        fun newInstance(
            selectClass: ClassInfo?,
            classList: ArrayList<ClassInfo>?,
            rankType: RankType,
            rankInfo: RankInfo?
        ): RankShareDialog {
            val dialog = RankShareDialog()
            val args = Bundle()
            args.putParcelable("rank_class_select", selectClass)
            args.putParcelableArrayList("rank_classes", classList)
            args.putParcelable("rank_type", rankType)
            args.putParcelable("rank_myrank", rankInfo)
            dialog.arguments = args
            return dialog
        }
    }
}
