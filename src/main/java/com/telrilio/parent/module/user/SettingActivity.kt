/*
 * Settings screen that shows the cache size and the app version, and lets the user log out, clear
 * the cache, reset the password, check for updates and open the agreement page. Log out and cache
 * clearing each ask first through an AlterDialog, which is kept in a field so that onDestroy can
 * dismiss it if it is still showing. Each Rx chain is bound to ActivityEvent.DESTROY, so no
 * callback touches views after the screen is destroyed. Password reset runs in two steps:
 * Code4ResetpasswordActivity returns a phone number and a captcha, and onActivityResult passes
 * them on to ResetPasswordActivity.
 */
package com.telrilio.parent.module.user

import com.telrilio.parent.common.UserManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PathUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.AlterDialog
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.AppVersion
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting.*
import org.lzh.framework.updatepluginlib.UpdateBuilder

class SettingActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras or flags.
         */
        fun start(context: Context) {
            val starter = Intent(context, SettingActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * 获取缓存的大小并更新UI
     */
    private fun updateCacheSize() {
        // The size is computed on the io scheduler and delivered on the main thread, because
        // onSuccess and onError write to tv_cache_size.
        getTotalCacheSize().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : SingleObserver<Long> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    // On failure the label is cleared, so a stale size is not left on screen.
                    tv_cache_size.text = null
                }

                override fun onSuccess(cacheSize: Long) {
                    // Scales the byte count into a readable unit such as KB or MB.
                    tv_cache_size.text = ConvertUtils.byte2FitMemorySize(cacheSize)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JLog.e("SettingActivity", PathUtils.getExternalAppFilesPath());
        setContentViewWithCenterToolbar(R.layout.activity_setting)
        setCenterTitle("设置")

        // The size is read here at creation and read again after a successful clear in
        // doClearCache.
        updateCacheSize()

        // 获取版本号
        val versionStr = AppUtils.getAppVersionName()
        // An empty version name leaves the label blank. Otherwise "V" is prefixed, so "1.2.0"
        // shows as "V1.2.0".
        tv_version.text = if (TextUtils.isEmpty(versionStr)) "" else "V$versionStr"

        // 退出
        btn_logout.setOnClickListener {
            // A new dialog is built on each tap and stored in loginOutDialog, so onDestroy
            // dismisses the latest one.
            loginOutDialog = AlterDialog.Builder(this@SettingActivity).centerTitle(R.string.remind)
                .message("确定退出?").positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(View.OnClickListener {
                    loginOutDialog?.dismiss()

                    // If the activity is already finishing when the user confirms, it returns
                    // before the progress dialog is shown or logout starts.
                    if (isFinishing) {
                        return@OnClickListener
                    }
                    // The progress dialog stays up until logout completes or fails, and both
                    // callbacks dismiss it.
                    getProgressDialog(false).show()
                    UserManager.loginOut(this@SettingActivity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent<ActivityEvent>(ActivityEvent.DESTROY))
                        .subscribe(object : CompletableObserver {
                            // Completion only hides the progress dialog. No navigation after
                            // logout happens in this observer.
                            override fun onComplete() {
                                dismissProgressDialog()
                            }

                            override fun onError(e: Throwable) {
                                // 退出失败
                                ToastUtil.toast(this@SettingActivity, "退出失败")
                                dismissProgressDialog()
                            }

                            override fun onSubscribe(d: Disposable) {

                            }
                        })
                }).show()
        }
    }

    /**
     * 执行清理缓存的操作
     */
    fun doClearCache() {
        getProgressDialog(false).show()
        // The progress dialog is dismissed on both outcomes. Only a successful clear re-reads the
        // size, so the label then reflects the emptied cache.
        clearCache(true).compose(bindUntilEvent<ActivityEvent>(ActivityEvent.DESTROY))
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    dismissProgressDialog()
                    ToastUtil.toast(this@SettingActivity, "清理失败")
                }

                override fun onComplete() {
                    dismissProgressDialog()
                    ToastUtil.toast(this@SettingActivity, "清理成功")

                    updateCacheSize()
                }
            })
    }

    /**
     * Dispatches clicks by view id. Any id not listed here does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.layout_alter_password -> {
                Code4ResetpasswordActivity.start(this@SettingActivity)
            }

            R.id.layout_clear_cache -> {
                // Cache info is fetched first, and the confirm dialog appears only if that
                // succeeds. If the fetch fails, a failure toast is shown and nothing is cleared.
                getCacheSize(this@SettingActivity).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : SingleObserver<List<CacheInfo>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onError(e: Throwable) {
                            ToastUtil.toast(this@SettingActivity, "清理失败")
                        }

                        override fun onSuccess(list: List<CacheInfo>) {
                            clearCacheDialog = AlterDialog.Builder(this@SettingActivity).centerTitle("提醒")
                                .message("清除缓存?").positiveText("确定").negativeText("取消")
                                .onPositive(View.OnClickListener {
                                    // The dialog is dismissed before the clear starts, so its
                                    // progress dialog is the only thing on screen.
                                    clearCacheDialog?.dismiss()
                                    doClearCache()
                                }).show()
                        }
                    })
            }

            R.id.layout_version -> {
                getUpdateInfo()
            }

            R.id.layout_agreement -> {
                // Opens the fixed agreement page inside WebViewActivity.
                WebViewActivity.start(this@SettingActivity, "https://www.parent-app.example/agreement.html")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the OK result of the captcha step is handled. Because data is nullable, phone and
        // captcha reach ResetPasswordActivity as null if the intent or the extra is missing.
        if (resultCode == Activity.RESULT_OK && requestCode == Code4ResetpasswordActivity.REQUEST_CODE_CAPTCHA) {
            var phoneNumber: String? = data?.getStringExtra("phone")
            var captcha: String? = data?.getStringExtra("captcha")
            ResetPasswordActivity.start(this@SettingActivity, phoneNumber, captcha, true)
        }
    }


    fun getUpdateInfo() {
        // Fetches the server's AppVersion on io and delivers it on the main thread through the
        // shared io_main transformer.
        Repository.commonApi.getAppVertion().compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<AppVersion>() {
                override fun onSuccess(t: AppVersion?) {
                    // A null body returns silently, with no toast.
                    if (t == null)
                        return

                    // Compares version codes numerically. A server value of 12 against an
                    // installed 11 starts the update check, while 11 or lower shows the
                    // already-latest toast.
                    if (t.versionCode > AppUtils.getAppVersionCode()) {
                        UpdateBuilder.create().check()
                    } else {
                        ToastUtil.toast(this@SettingActivity, "已是最新版本")
                    }
                }

                // Failures only toast and are not retried.
                override fun onFail(throwable: Throwable) {
                    ToastUtil.toast(this@SettingActivity, "获取失败，稍后再试...")
                }

            })
    }

    /**
     * Dismisses any dialog still showing, so its window is not left attached to the destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (loginOutDialog != null)
            loginOutDialog!!.dismiss()
        if (clearCacheDialog != null)
            clearCacheDialog!!.dismiss()
    }

    // 退出
    private var loginOutDialog: AlterDialog? = null

    // 清理缓存
    private var clearCacheDialog: AlterDialog? = null
}
