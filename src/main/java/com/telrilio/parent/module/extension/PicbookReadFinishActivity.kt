/*
 * Shows a finish screen for a picture book the child has read. The screen is first filled from the
 * PicbookDetailBean passed in the intent, then its text is refreshed from a server call. Glide
 * loads the cover bitmap, which is shown as the cover and also blurred into the background, and it
 * loads the child's avatar. Sharing inflates a second copy of the same layout and reveals its
 * share-only section. It copies the drawables from the live views, renders that copy to a file and
 * hands the file to ShareManager. The detail bean is the state read by the init methods and the
 * share path.
 */
package com.telrilio.parent.module.extension

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.share.ShareManager
import com.telrilio.parent.utils.ViewUtil
import com.telrilio.parent.utils.ZxingUtils
import com.telrilio.parent.widget.TinyTextView
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.Transformer_main
import com.melmemex.utils.ToastUtil
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.internal.FastBlur

class PicbookReadFinishActivity : BaseActivity() {
    /**
     * Assigned only when the intent carries the "picbook_detail" extra, and later replaced by the
     * server response. Every initializer reads it, so none of them may run before it is set.
     */
    private lateinit var mPicbookDetailBean: PicbookDetailBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picbook_read_finish)
        findViewById<AppCompatImageButton>(R.id.b_back_picbook_read_finish_activity).setOnClickListener {
            finish()
        }
        // All screen setup sits inside this let. Without the extra only the back button is wired,
        // and the views keep their layout defaults.
        intent.getParcelableExtra<PicbookDetailBean>("picbook_detail")?.let {
            mPicbookDetailBean = it
            // 先用本地数据渲染页面
            window.decorView.rootView.let {initAllView(it)}
            // 拉取服务器数据刷新页面
            Repository.extensionApi.getPicbookReadShareInfo(it.bookId)
                .compose(Transformer_main())
                .subscribe ({
                // Only the text is redrawn from the server bean. The images stay as loaded from
                // the intent bean's coverUrl.
                mPicbookDetailBean=it
                    window.decorView.rootView.let {initTextView(it)}
            }, {})
        }
    }
    /**
     * Images are started first, then the text is filled, all looked up under the given root view.
     */
    private fun initAllView(view:View){
        initImageView(view)
        initTextView(view)
    }
    /**
     * The cover is loaded as a Bitmap into a CustomTarget so that one decoded bitmap can feed both
     * the cover view and the blurred background.
     */
    private fun initImageView(view: View){
        Glide.with(view.context).asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(mPicbookDetailBean.coverUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    view.findViewById<ShapeableImageView>(R.id.siv_cover_picbook_read_finish_activity)
                        .setImageBitmap(resource)
                    // Blurs with radius 25. The false argument asks the blur not to reuse the
                    // input bitmap, so the cover shown above keeps its unblurred pixels.
                    view.findViewById<AppCompatImageView>(R.id.bg_picbook_read_finish_activity)
                        .setImageBitmap(FastBlur.blur(resource,25,false))
                }

                // Nothing is released here, so both views keep the last bitmap they were given.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
        // The avatar request is tied to the avatar view. With no current child the model is null.
        Glide.with(view.findViewById<ShapeableImageView>(R.id.siv_avatar_picbook_read_finish_activity))
                .load(UserManager.getCurrentChild()?.avatarUrl)
            .into(view.findViewById<ShapeableImageView>(R.id.siv_avatar_picbook_read_finish_activity))

    }

    /**
     * Takes a root view so the same code fills both the live screen and the inflated share copy. A
     * null playedBookCount shows "第??本绘本", while 3 shows "第3本绘本".
     */
    private fun initTextView(view: View){
        view.findViewById<AppCompatTextView>(R.id.tv_user_name_picbook_read_finish_activity).text =
          UserManager.getCurrentChild()?.displayName

        view.findViewById<AppCompatTextView>(R.id.tv_picbook_name_picbook_read_finish_activity).text =
             mPicbookDetailBean.name
        view.findViewById<TinyTextView>(R.id.tv_intro_picbook_read_finish_activity).text = mPicbookDetailBean.intro
        view.findViewById<TinyTextView>(R.id.tv_lv_picbook_read_finish_activity).text = """难度：${mPicbookDetailBean.lv}"""
        view.findViewById<AppCompatTextView>(R.id.tv_number_picbook_read_finish_activity).text ="""第${mPicbookDetailBean.playedBookCount?:"??"}本绘本"""
    }
    /**
     * The view argument is only passed on to createShareImageFile, which uses its context to
     * inflate the share layout.
     */
    fun onShareClick(view: View) {
        val dialog = AppShareDialog.newInstance()
        dialog.onShareListener= object : AppShareDialog.OnShareListener {
            override fun onShare(platform: SHARE_MEDIA) {
                // If the platform check fails, nothing further happens in this method.
                if (ShareManager.checkInstall(this@PicbookReadFinishActivity,platform)) {
                    getProgressDialog("正在生成分享图",false).show()

                    // Builds the share view and attaches it to the decor view as INVISIBLE. An
                    // invisible view is still measured and laid out, so it can be drawn without
                    // being seen.
                    Observable.create<View>{
                            val shareContent=createShareImageFile(view)
                            shareContent.visibility=View.INVISIBLE
                            window.decorView.rootView.let {
                                (it  as ViewGroup).addView(shareContent)
                            }
                            if (shareContent==null)
                                it.onError(Exception("分享图布局创建失败"))
                            else
                                it.onNext(shareContent)

                        } .subscribeOn(AndroidSchedulers.mainThread())
                            .map {
                                val util = ViewUtil(it)
                                // The finally block detaches the temporary view whether drawing
                                // returns a file or throws.
                                val file = try { util.drawToFile() } finally { (it.parent as? ViewGroup)?.removeView(it) }
                                // A null file becomes an error, so the error branch dismisses the
                                // progress dialog and toasts the message.
                                if (file == null) {
                                    throw Exception("分享图文件创建失败")
                                } else {
                                    file
                                }
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Both branches dismiss the dialog shown before the work started.
                                dismissProgressDialog()
                                ShareManager.shareImage(
                                    this@PicbookReadFinishActivity,
                                    it,
                                    platform
                                )
                            }, {
                                dismissProgressDialog()
                                ToastUtil.toast(this@PicbookReadFinishActivity, it.message)
                            })
                }
            }
        }
        dialog.show(supportFragmentManager,"shareReadReport")
    }
      /**
       * Returns a detached copy of the screen, so the caller must attach it before drawing. The
       * back button is hidden, and the share info and campus label are shown. Image drawables are
       * copied from the live views, so the images in the share view are whatever had loaded at
       * click time. Text comes from initTextView with the current bean.
       */
      internal fun createShareImageFile(view: View):View{

          val shareContent = LayoutInflater.from(view.context)
              .inflate(R.layout.activity_picbook_read_finish,null,false)
          shareContent.findViewById<AppCompatImageButton>(R.id.b_back_picbook_read_finish_activity)
              .visibility=View.GONE

          shareContent.findViewById<ConstraintLayout>(R.id.layout_share_info_picbook_read_finish_activity)
              .visibility=View.VISIBLE

          shareContent.findViewById<TinyTextView>(R.id.tv_campus_picbook_read_finish_activity)
              .also { it.visibility=View.VISIBLE }
          // The campus text is set only when there is a current child. For example, organization
          // "A" and campus "B" give "A-B".
          UserManager.getCurrentChild()?.run {
              shareContent.findViewById<TinyTextView>(R.id.tv_campus_picbook_read_finish_activity)
                  .text="$organizationName-$campusName"
          }

          shareContent.findViewById<AppCompatTextView>(R.id.tv_slogan_picbook_read_finish_activity)
                      .text=mPicbookDetailBean.slogan

           // The QR code encodes the bean's instWebsiteUrl.
           shareContent.findViewById<AppCompatImageView>(R.id.iv_qrcode_picbook_read_finish_activity)
             .setImageBitmap(ZxingUtils.createQRCode(mPicbookDetailBean.instWebsiteUrl))
        shareContent.findViewById<ShapeableImageView>(R.id.siv_cover_picbook_read_finish_activity)
            .setImageDrawable( findViewById<ShapeableImageView>(R.id.siv_cover_picbook_read_finish_activity).drawable)
        shareContent.findViewById<ShapeableImageView>(R.id.siv_avatar_picbook_read_finish_activity)
            .setImageDrawable( findViewById<ShapeableImageView>(R.id.siv_avatar_picbook_read_finish_activity).drawable)
        shareContent.findViewById<AppCompatImageView>(R.id.bg_picbook_read_finish_activity)
            .setImageDrawable( findViewById<AppCompatImageView>(R.id.bg_picbook_read_finish_activity).drawable)

          initTextView(shareContent)
          return shareContent

    }

}
