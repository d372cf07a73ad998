/*
 * Shows a web page in one of three modes chosen by the page_type extra: a plain page (1), a course
 * report (2) built from course and lesson ids plus the user token, or a shareable page (3) that
 * adds a share menu. handleIntent reads the extras and initDataAfterIntent then loads the page,
 * and onNewIntent repeats both steps so a reused activity shows the new target. Page scripts reach
 * the activity through JsInterface, registered as "ishowParent", to save or share images, open
 * share dialogs, move to other screens or close. One lazily created AppShareDialog serves every
 * share path, and each path sets its listener just before showing the dialog.
 */
package com.telrilio.parent.common

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.CoinAnim
import com.telrilio.parent.module.extension.PicbookDetailActivity
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.media.MediaActivity
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.question.bean.CourseReport
import com.telrilio.parent.module.question.model.QuestionModel
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.share.ShareInfo
import com.telrilio.parent.module.share.ShareManager
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.study.TaskType
import com.telrilio.parent.module.user.StudyLetterActivity
import com.telrilio.parent.utils.getHeartAnim
import com.telrilio.parent.utils.saveBitmap
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.webView.DefaultWebChromeClient
import com.melmemex.webView.DefaultWebViewClient
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class WebViewActivity : BaseActivity() {

  private var mInstStudentCourseId: Int = 0
  private var mCourseLessonId: Int = 0
  /**
   * The page address for modes 1 and 3, empty when the extra is absent; mode 3 also shares this
   * value as the link.
   */
  private var mWebUrl: String = ""
  /**
   * Used only as the description text when mode 3 shares the page.
   */
  private var mExtroInfo: String = ""
  private var webView: WebView? = null
  /**
   * Built in initCourseReport and reused as the shared link, so the report share carries the same
   * token and ids as the loaded page.
   */
  private var courseReporterUrl: String = ""
  /**
   * Defaults to 1; 2 selects the report layout and report loading, and 3 adds the share menu.
   */
  private var mWebPageType: Int = 1
  /**
   * A single dialog for all share paths; its listener is overwritten each time, so the path that
   * opened it last decides what tapping a platform does.
   */
  private val shareDialog: AppShareDialog by lazy {
    AppShareDialog.newInstance()
  }
  private var progressBar: ProgressBar? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleIntent(intent)
    // The layout is chosen only here, so a later onNewIntent keeps the layout picked at creation.
    if (mWebPageType != 2) {
      setContentViewWithCenterToolbar(R.layout.layout_webview)
    } else {
      setContentViewWithCenterToolbar(R.layout.activity_course_report)
    }

    webView = findViewById(R.id.webView)
    progressBar = findViewById(R.id.progressBar)
    // initSetting runs before initDataAfterIntent so the script bridge and clients are in place
    // before the first load.
    initSetting()
    initDataAfterIntent()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // setIntent comes before the rest because initCourseReport and handleCoinAnim read their
    // extras from the activity's intent, not from this parameter.
    setIntent(intent)
    handleIntent(intent)
    initDataAfterIntent()
  }

  fun handleIntent(intent: Intent?) {
    // Missing extras fall back to mode 1 and empty strings, and a null intent gives the same
    // defaults.
    mWebPageType = intent?.getIntExtra(PAGE_TYPE, 1) ?: 1
    mWebUrl = intent?.getStringExtra(PAGE_URL) ?: ""
    mExtroInfo = intent?.getStringExtra(PAGE_EXTROINFO) ?: ""
  }

  fun initDataAfterIntent() {
    // Mode 2 ignores mWebUrl and builds its own address; any other mode loads mWebUrl, and only
    // mode 3 adds sharing.
    if (mWebPageType == 2) {
      initCourseReport()
    } else {
      webView?.loadUrl(mWebUrl)
      Log.d(TAG, "mWebUrl=$mWebUrl")
      if (mWebPageType == 3) {
        showShareMenu()
      }
    }
  }

  private fun showShareMenu() {
    toolbar.inflateMenu(R.menu.menu_share)
    toolbar.setOnMenuItemClickListener {
      when (it.itemId) {
        R.id.menu_share -> {
          shareDialog.onShareListener = (object : AppShareDialog.OnShareListener {
            override fun onShare(platform: SHARE_MEDIA) {
              // Yields the stored address text without re-encoding it.
              val shareUrl = Uri.Builder()
                .encodedPath(mWebUrl)
                .toString()

              // Nothing is shared when checkInstall returns false for the chosen platform.
              if (ShareManager.checkInstall(this@WebViewActivity, platform)) {
                val info = ShareInfo(titleStr, mExtroInfo, shareUrl, 2)
                ShareManager.shareWebPage(this@WebViewActivity, info, platform)
              }
            }
          })
          shareDialog.show(supportFragmentManager, "StudentReportShareDialog")
          true
        }
        else -> {
          false
        }
      }
    }
  }

  fun handleCoinAnim() {
    // Reads the count from the current intent; zero or a negative count shows nothing.
    val coinNum = intent.getIntExtra("coin_num", 0)
    if (coinNum > 0) {
      // 显示奖励金币
      CoinAnim(this).showAnim(coinNum)
    }
  }

  private fun initSetting() {
    webView?.initDefalt(this)
    // Page scripts call the JsInterface methods through the global object named ishowParent.
    webView?.addJavascriptInterface(JsInterface(), "ishowParent")
    webView?.webChromeClient = object : DefaultWebChromeClient(webView, progressBar) {
      override fun onReceivedTitle(view: WebView, title: String) {
        // A non-empty page title replaces the centered toolbar title as soon as it is received.
        if (!TextUtils.isEmpty(title)) {
          setCenterTitle(title)
        }
      }
    }
    webView?.webViewClient = object : DefaultWebViewClient(this) {
      override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The title is set again once loading finishes, using the WebView's final title.
        val title = view.title
        if (!TextUtils.isEmpty(title)) {
          setCenterTitle(title)
        }
        // In report mode the controls, the heart animation on the share button and the coin reward
        // appear only after a page finishes loading, and each finished load creates a new
        // animator.
        if (mWebPageType == 2) {
          val layoutControl = findViewById<LinearLayout>(R.id.layout_control)
          switchVisible(layoutControl, true)

          heartAnim = getHeartAnim(findViewById<AppCompatTextView>(R.id.btn_share))
          heartAnim?.start()

          handleCoinAnim()
        }
      }
    }
  }

  /**
   * Kept so onPause, onResume and onDestroy can pause, resume and cancel it; null until a report
   * page has finished loading.
   */
  private var heartAnim: Animator? = null

  private fun initCourseReport() {
    val btnTryAgain = findViewById<View>(R.id.btn_try_again)
    val rBtnShareLeaning = findViewById<View>(R.id.btn_share)


    // Missing ids default to 0 and are still sent in the query.
    mInstStudentCourseId = intent.getIntExtra("student_course_id", 0)
    mCourseLessonId = intent.getIntExtra("courseLessonId", 0)

    // Example: ids 12 and 34 give the report path followed by
    // ?token=…&instStudentCourseId=12&courseLessonId=34, with each value encoded by
    // appendQueryParameter.
    courseReporterUrl = Uri.Builder()
      .encodedPath(Constant.StaticHtml.COURSE_REPORTER)
      .appendQueryParameter("token", UserManager.getToken())
      .appendQueryParameter("instStudentCourseId", mInstStudentCourseId.toString())
      .appendQueryParameter("courseLessonId", mCourseLessonId.toString())
      .toString()

    webView?.loadUrl(courseReporterUrl)

    rBtnShareLeaning.setOnClickListener {
      shareDialog.onShareListener = (object : AppShareDialog.OnShareListener {
        override fun onShare(platform: SHARE_MEDIA) {
          // Pauses page audio through a script function before the share starts.
          webView?.loadUrl("javascript:audioPause()")

          if (ShareManager.checkInstall(this@WebViewActivity, platform)) {
            // The share waits for the report request, and the chosen platform is passed through to
            // it.
            getCourseReport(platform)
          }
        }

      })
      shareDialog.show(supportFragmentManager, "StudentReportShareDialog")
    }

    // Closes the report and reopens the lesson with the same ids; the trailing true is passed
    // unchanged to NormalLessonActivity.start.
    btnTryAgain.setOnClickListener {
      finish()
      //打开做题界面
      NormalLessonActivity.start(this@WebViewActivity,
        mInstStudentCourseId, mCourseLessonId, true)
    }
  }

  internal fun getCourseReport(platform: SHARE_MEDIA) {
    // The request runs on io, delivers on main and is cut off at DESTROY, so no result arrives
    // after onDestroy.
    QuestionModel.questionApi.getReport(mInstStudentCourseId, mCourseLessonId)
      .compose(RxSchedulerHelper.io_main())
      .compose(bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(object : BaseSubscriber<CourseReport>(getProgressDialog(false)) {
        override fun onSuccess(t: CourseReport?) {
          // A null body shows an error toast and shares nothing.
          if (t == null) {
            ToastUtil.toast(this@WebViewActivity, "数据异常，分享失败")
            return
          }

          val shareTitle = "孩子的《${t.courseLessonName}》英语课程学习报告，快来看看吧！"

          // studyDuration is divided by 60 for the listening figure in the text.
          val content = "宝宝在本课练习了${t.topicCount}次，开口了${t.speakCount}次，" +
            "听了${(t.studyDuration / 60)}分钟的英文音频，快来围观吧~"

          // Shares the already loaded report address with the student's avatar as the image.
          val shareInfo = ShareInfo(shareTitle, content, courseReporterUrl,
            2, t.instStudentAvatarUrl)

          ShareManager.shareWebPage(this@WebViewActivity, shareInfo, platform)
        }
      })
  }

  override fun onBackPressed() {
    // Back first steps through the page history; the activity closes only when there is none left.
    if (webView != null && (webView?.canGoBack() ?: false)) {
      webView?.goBack()
    } else {
      super.onBackPressed()
    }
  }

  override fun onPause() {
    super.onPause()
    // The animation and the page are paused together with the activity and resumed in onResume.
    heartAnim?.pause()
    webView?.onPause()
  }

  override fun onResume() {
    super.onResume()
    heartAnim?.resume()
    webView?.onResume()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The animation is cancelled and dropped, share resources are released, then the WebView cache
    // is cleared and the view destroyed.
    heartAnim?.cancel()
    heartAnim = null
    ShareManager.release(this)
    webView?.clearCache(true)
    webView?.destroy()
  }

  fun showShareUrlDialog(title: String, description: String, thumbImageUrl: String, url: String) {
    // Called from onShareUrlClicked with values from the page, and the url is shared exactly as
    // given.
    shareDialog.onShareListener = (object : AppShareDialog.OnShareListener {
      override fun onShare(platform: SHARE_MEDIA) {
        if (ShareManager.checkInstall(this@WebViewActivity, platform)) {
          val shareInfo = ShareInfo(title, description, url,
            2, thumbImageUrl)

          ShareManager.shareWebPage(this@WebViewActivity, shareInfo, platform)
        }
      }
    })
    shareDialog.show(supportFragmentManager, "StudentReportShareDialog")
  }

  fun showShareDialog(base64Source: String) {
    shareDialog.onShareListener = (object : AppShareDialog.OnShareListener {
      override fun onShare(platform: SHARE_MEDIA) {
        if (ShareManager.checkInstall(this@WebViewActivity, platform)) {
          // Decoding and writing the image run on an io thread, and the share then happens on the
          // main thread with the saved file.
          Observable.create(ObservableOnSubscribe<File> {
            var mBase64Source = base64Source
            // The first 22 characters are dropped before Base64 decoding; input shorter than that
            // throws here.
            mBase64Source = mBase64Source.substring(22)
            val file = saveBitmap(this@WebViewActivity,
              ConvertUtils.bytes2Bitmap(Base64.decode(mBase64Source, Base64.DEFAULT)),
              (System.currentTimeMillis()).toString() + ".jpg")
            it.onNext(file!!)
          })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              ShareManager.shareImage(this@WebViewActivity, it, platform)
            }
        }
      }
    })
    shareDialog.show(supportFragmentManager, "StudentReportShareDialog")
  }

  inner class JsInterface {

    /**
     * Runs on whatever thread the bridge calls it on, strips the same 22-character prefix as
     * showShareDialog, and passes an extra true to saveBitmap.
     */
    @JavascriptInterface
    fun saveBitmapFromJs(base64Source: String) {
      var mBase64Source = base64Source

      mBase64Source = mBase64Source.substring(22)

      saveBitmap(this@WebViewActivity,
        ConvertUtils.bytes2Bitmap(Base64.decode(mBase64Source, Base64.DEFAULT)),
        (System.currentTimeMillis()).toString() + ".jpg", true)
    }

    @JavascriptInterface
    fun onShareUrlClicked(title: String, description: String, thumbImageUrl: String, url: String) {
      // Bridge methods may be called off the main thread, so the dialog is shown through
      // runOnUiThread.
      runOnUiThread {
        showShareUrlDialog(title, description, thumbImageUrl, url)
      }

    }

    @JavascriptInterface
    fun onSharePoster(sharePicBase64: String) {
      runOnUiThread {
        showShareDialog(sharePicBase64)
      }
    }

    @JavascriptInterface
    fun gotoLetterPage() {
      runOnUiThread {
        StudyLetterActivity.start(this@WebViewActivity)
      }
    }

    @JavascriptInterface
    fun onTokenExpire() {
      // Token expiry reported by the page is handed to UserManager on the UI thread.
      runOnUiThread {
        UserManager.onTokenInvalid()
      }
    }

    @JavascriptInterface
    fun gotoListenPage(instStudentCourseId: Int) {
      // Opens the listening screen when the app flag mHasDailyTask is set, otherwise today's task
      // list, both for the given course id.
      if (MyApp.getInstance().mHasDailyTask) {
        MediaActivity.start(this@WebViewActivity, instStudentCourseId, "study", "听")
      } else {
        TaskListActivity.start(this@WebViewActivity, TaskType.TODAY_TASK, instStudentCourseId)
      }
    }

    /**
     * Both close methods just finish this activity.
     */
    @JavascriptInterface
    fun closeShop() {
      finish()
    }

    @JavascriptInterface
    fun closeMyCommodity() {
      finish()
    }

    @JavascriptInterface
    fun picbookStudyAgain(bookId: Int) {
      // Opens the picture book detail screen for bookId.
      PicbookDetailActivity.start(this@WebViewActivity, PicbookDetailBean(bookId))
      Log.d(TAG, "picbookStudyAgain bookId=$bookId")
    }

  }

  companion object {
    /**
     * Extra keys read by handleIntent.
     */
    val PAGE_URL = "page_url"
    val PAGE_TYPE = "page_type"
    val PAGE_EXTROINFO = "page_extroinfo"

    /**
     * Launches nothing when linkUrl is null or empty; otherwise it passes the address, the extra
     * text and the mode, which defaults to 1.
     */
    fun start(context: Context, linkUrl: String?, extroInfo: String ="", pageType: Int = 1) {
      val intent = Intent(context, WebViewActivity::class.java)
      if (linkUrl.isNullOrEmpty()) return
      intent.putExtra(PAGE_URL, linkUrl)
      intent.putExtra(PAGE_TYPE, pageType)
      intent.putExtra(PAGE_EXTROINFO, extroInfo)
      context.startActivity(intent)
    }

    /**
     * Opens mode 2; the ids are read by initCourseReport and coin_num by handleCoinAnim after the
     * page loads. Example: ids 12 and 34 with coinNum 5 load that report and then play a 5-coin
     * animation.
     */
    fun startCourseReport(context: Context, instStudentCourseId: Int, courseLessonId: Int, coinNum: Int = 0) {
      val intent = Intent(context, WebViewActivity::class.java)
      intent.putExtra("student_course_id", instStudentCourseId)
      intent.putExtra("courseLessonId", courseLessonId)
      intent.putExtra("coin_num", coinNum)
      intent.putExtra(PAGE_TYPE, 2)
      context.startActivity(intent)
    }

  }

}
