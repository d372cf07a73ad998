/*
 * Shows the signed-in parent's profile page for the current child: name, avatar, coin total and
 * organization-campus line, plus entry points to many other screens. The view is filled at once
 * from the child cached in UserManager, then fetchChildInfo reloads it from the server; the same
 * fetch runs on pull-to-refresh and after EventBus child or headwear events. All clicks go through
 * one onClick that dispatches by view id. Cache clearing and logout each confirm through an
 * AlterDialog and then run an Rx chain tied to the fragment lifecycle. The password-reset flow
 * gets its captcha result back through onActivityResult.
 */
package com.telrilio.parent.module.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.telrilio.parent.R
import com.telrilio.parent.common.AlterDialog
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.ChangeAvatarEvent
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.event.ChangeNameEvent
import com.telrilio.parent.event.HeadwearChanged
import com.telrilio.parent.event.UpdateChildEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.extension.MyworksListActivity
import com.telrilio.parent.module.layagame.LayaGameActivity
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.CourseReportActivity
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.user.CacheInfo
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.Code4ResetpasswordActivity
import com.telrilio.parent.module.user.DeviceInfoActivity
import com.telrilio.parent.module.user.ResetPasswordActivity
import com.telrilio.parent.module.user.SettingActivity
import com.telrilio.parent.module.user.StudyLetterActivity
import com.telrilio.parent.module.user.UserProfileActivity
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.getCacheSize
import com.telrilio.parent.module.user.clearCache
import com.telrilio.parent.module.user.getTotalCacheSize
import com.telrilio.parent.module.user.model.UserModel
import com.telrilio.parent.widget.HeadwearAvatar
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A single View.OnClickListener serves every clickable row, so any newly wired view needs a
 * matching branch in onClick or its clicks are ignored.
 */
class MeFragment : BaseMainFragment(), View.OnClickListener {

    /**
     * Kept only so onDestroy can dismiss a dialog that is still open; each logout tap replaces the
     * reference with a new dialog.
     */
    private var loginOutDialog: AlterDialog? = null
    /**
     * Set when the cache size query succeeds and dismissed in onDestroy; a newer dialog overwrites
     * the reference.
     */
    private var clearCacheDialog: AlterDialog? = null

    /**
     * Order matters: the cached child is drawn before any listener is set, and the network fetch
     * is started last so its result lands on views that already exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration here pairs with unregister in onDestroyView, so every subscriber method
        // runs only while requireView() has a view to return; registering the same object twice
        // makes EventBus throw.
        EventBus.getDefault().register(this)
        // addStatusBarView is an extension on the root layout and is applied once per view
        // creation.
        val rootLayout = requireView().findViewById<LinearLayout>(R.id.layout_root)
        rootLayout.addStatusBarView()
        updateUserInfo(UserManager.getCurrentChild())
        requireView().findViewById<ConstraintLayout>(R.id.layout_user_info).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_game).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_mall).setOnClickListener(this)

        // Non-release builds: long press clears the intro preferences
        if (!MyApp.isRelease()) {
            // Returning true consumes the long press, so the ordinary click handler for the same
            // row does not also fire.
            requireView().findViewById<AppCompatTextView>(R.id.layout_clear_cache).setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    IntroPreferencesManager.clear()
                    ToastUtil.toast(context, "清理成功")
                    return true
                }
            })
        }
        requireView().findViewById<TextView>(R.id.tv_schedule).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_works).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_letter).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_report_lesson).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_report_personal).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_user_change).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_alter_password).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_clear_cache).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_device_info).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_logout).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_setting).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.layout_share_poster).setOnClickListener(this)

        // Pull-to-refresh and the first load share fetchChildInfo, whose onLoadFinish turns the
        // spinner off for both.
        requireView().findViewById<SwipeLayout>(R.id.swipeLayout_me).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchChildInfo()
            }
        })
        // Runs on every view creation, so returning to this fragment after its view was destroyed
        // reloads the child from the server.
        fetchChildInfo()
    }

    /**
     * Navigation branches start screens with context!!, which assumes the fragment is attached
     * when the click arrives.
     */
    override fun onClick(v: View) {
        // ButtonUtils decides by view id whether this click came too soon after the last one; when
        // it does, the click is dropped before any screen or dialog opens.
        if (ButtonUtils.isFastDoubleClick(v.id)) return
        when (v.id) {
            R.id.layout_user_info -> {
                UserProfileActivity.start(context!!)
            }
            R.id.layout_game -> {
                LayaGameActivity.start(context!!)
            }

            R.id.layout_mall -> {
                ShoppingMallActivity.start(context!!)
            }
            R.id.tv_schedule -> {
                ClassScheduleActivity.start(context!!)
            }
            R.id.tv_task -> TaskListActivity.start(context!!)
            R.id.tv_works -> MyworksListActivity.start(context!!)
            R.id.tv_letter -> StudyLetterActivity.start(context!!)
            R.id.layout_report_lesson -> CourseReportActivity.start(context!!)
            R.id.layout_device_info -> DeviceInfoActivity.start(context!!)
            R.id.layout_setting -> SettingActivity.start(context!!)
            // The host activity (MainActivity) takes the dialog's choice and shares the poster.
            R.id.layout_share_poster -> AppShareDialog.newInstance().show(parentFragmentManager, "SharePosterDialog")
            // The token is appended directly to the report address, so the page URL is the
            // STUDENT_REPORT constant followed by the raw token string.
            R.id.layout_report_personal -> WebViewActivity.start(context!!, Constant.StaticHtml.STUDENT_REPORT + UserManager.getToken())
            R.id.layout_user_change -> {
                ChooseChildActivity.start(context!!)
            }
            // The result comes back in onActivityResult under REQUEST_CODE_CAPTCHA, which then
            // opens ResetPasswordActivity.
            R.id.layout_alter_password -> startActivityForResult(Intent(context, Code4ResetpasswordActivity::class.java),
                    Code4ResetpasswordActivity.REQUEST_CODE_CAPTCHA)
            R.id.layout_clear_cache -> {
                // The cache size is read on the io scheduler and delivered on the main thread,
                // because the confirm dialog built in onSuccess needs the UI thread;
                // bindUntilEvent(DESTROY_VIEW) drops the result if the view goes away first.
                getCacheSize(context!!)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(object : SingleObserver<List<CacheInfo>> {
                            // The Disposable is not kept; cancellation is left to bindUntilEvent.
                            override fun onSubscribe(d: Disposable) {
                            }

                            // The list of CacheInfo is not read here: any successful query leads
                            // straight to the confirm dialog.
                            override fun onSuccess(t: List<CacheInfo>) {
                                clearCacheDialog = AlterDialog.Builder(context)
                                        .centerTitle("提醒")
                                        .message("清除缓存?")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .onPositive(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                doClearCache()
                                            }
                                        }).show()
                            }

                            // A failed size query shows the failure toast and no dialog, so
                            // nothing is cleared.
                            override fun onError(e: Throwable) {
                                ToastUtil.toast(context, "清理失败")
                            }
                        })
            }
            // Logout is confirmed first; nothing is sent until the positive button is pressed.
            R.id.layout_logout -> {
                loginOutDialog = AlterDialog.Builder(context)
                        .centerTitle(R.string.remind)
                        .message("确定退出?")
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // This chain is bound to DESTROY, not DESTROY_VIEW, so the server
                                // call can still finish while the view is being torn down.
                                UserModel.userApi.logout()
                                        .compose(RxSchedulerHelper.io_main())
                                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                        .subscribe(object : BaseSubscriber<Any>(
                                                getProgressDialog(false)) {

                                            override fun onSuccess(data: Any?) {

                                            }

                                            override fun onFail(e: Throwable) {

                                            }

                                            // The local sign-out is placed here rather than in the
                                            // empty onSuccess or onFail callbacks.
                                            override fun onLoadFinish() {
                                                super.onLoadFinish()
                                                // The Completable from UserManager.loginOut is
                                                // subscribed with empty handlers, so neither
                                                // completion nor an error produces any message on
                                                // this screen.
                                                UserManager.loginOut(context!!)
                                                        .subscribe(object : Action {
                                                            override fun run() {

                                                            }
                                                        }, object : Consumer<Throwable> {
                                                            override fun accept(t: Throwable) {

                                                            }
                                                        })
                                            }
                                        })

                            }
                        }).show()
            }
        }
    }

    /**
     * Reloads the current child from the server and pushes it into UserManager, this fragment's
     * views and other EventBus subscribers.
     */
    private fun fetchChildInfo() {
        // Bound to DESTROY_VIEW because both callbacks call requireView(), which throws once the
        // view is gone.
        Repository.userApi.getCurrentChildInfo()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Child>() {

                    override fun onSuccess(data: Child?) {
                        // A null body leaves the cached child and the views as they are; only the
                        // refresh spinner is stopped.
                        if (data != null) {
                            // Only the headwear field of the stored child is updated here, taken
                            // from data.avatarFrameUrl.
                            UserManager.updateCurrentChild(headwear = data.avatarFrameUrl)
                            updateUserInfo(data)
                            // Other screens learn about the refreshed child through this event,
                            // after this fragment has already redrawn itself.
                            EventBus.getDefault().post(UpdateChildEvent(data))
                        }
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        // Stops the spinner whether or not a child came back.
                        requireView().findViewById<SwipeLayout>(R.id.swipeLayout_me).setRefreshing(false)
                    }

                })
    }

    /**
     * The event's child is drawn at once and then replaced by server data, so the page shows the
     * switch without waiting for the network.
     */
    @Subscribe
    fun onReceiveEvent(event: ChangeChildEvent) {
        updateUserInfo(event.child)
        fetchChildInfo()
    }

    /**
     * Only the avatar view changes; name, coins and campus stay as they were.
     */
    @Subscribe
    fun onReceiveEvent(event: ChangeAvatarEvent) {
        updateAvatar(event.child)
    }

    /**
     * Only the name view changes.
     */
    @Subscribe
    fun onReceiveEvent(event: ChangeNameEvent) {
        updateName(event.child)
    }

    /**
     * The event carries nothing that is read here; the new headwear is picked up by refetching the
     * child.
     */
    @Subscribe
    fun onHeadwearEvent(event: HeadwearChanged) {
        fetchChildInfo()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Accepts null so the page can be drawn before any child is cached: name, avatar and campus
     * are then cleared and the coins read as 0.
     */
    private fun updateUserInfo(current: Child?) {
        updateName(current)
        updateAvatar(current)
        // Both a null child and a null coinNum fall back to 0L before formatting with
        // str_coin_total.
        requireView().findViewById<AppCompatTextView>(R.id.tv_coin).text = getString(R.string.str_coin_total, current?.coinNum ?: 0L)
        if (current != null) {
            // Joins the two names with a hyphen, e.g. organizationName "A" and campusName "B" give
            // "A-B".
            requireView().findViewById<AppCompatTextView>(R.id.tv_campus).text = "${current.organizationName}-${current.campusName}"
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_campus).text = null
        }

    }

    /**
     * A null child sets the text to null, which empties the view.
     */
    private fun updateName(child: Child?) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = child?.displayName
    }

    /**
     * HeadwearAvatar is handed the whole child, null included.
     */
    private fun updateAvatar(child: Child?) {
        requireView().findViewById<HeadwearAvatar>(R.id.iv_headImg).setAvatarByChild(child)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code must match, so a cancelled captcha screen
        // leads nowhere.
        if (resultCode == Activity.RESULT_OK && requestCode == Code4ResetpasswordActivity.REQUEST_CODE_CAPTCHA) {
            // When data is null both phone and captcha are null and are still passed on to
            // ResetPasswordActivity.
            val phone = data?.getStringExtra("phone")
            val captcha = data?.getStringExtra("captcha")
            ResetPasswordActivity.start(context!!, phone, captcha, true)

        }
    }

    /**
     * Called from the clear-cache dialog's positive button; the progress dialog opened here is
     * dismissed in both onComplete and onError.
     */
    internal fun doClearCache() {
        getProgressDialog(false).show()
        // Bound to DESTROY, so clearing keeps running if only the view is destroyed.
        clearCache(true)
                .compose(bindUntilEvent<Any>(FragmentEvent.DESTROY))
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onComplete() {
                        dismissProgressDialog()
                        ToastUtil.toast(context, "清理成功")
                        // Reads the total cache size again after a successful clear.
                        updateCacheSize()
                    }

                    // The progress dialog is closed first so the failure toast is not hidden
                    // behind it.
                    override fun onError(e: Throwable) {
                        dismissProgressDialog()
                        ToastUtil.toast(context, "清理失败")
                    }
                })

    }

    /**
     * The total size is computed on the io scheduler and delivered on the main thread until the
     * fragment is destroyed.
     */
    private fun updateCacheSize() {
        getTotalCacheSize().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : SingleObserver<Long> {
                    // The size value is received here and not shown anywhere.
                    override fun onSuccess(t: Long) {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    /**
     * Dialogs still open when the fragment is destroyed are closed here; the nullable fields cover
     * a dialog that was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCacheDialog?.dismiss()
        loginOutDialog?.dismiss()
    }

    override fun onDestroyView() {
        // Unregistering before super.onDestroyView ensures no event handler can call requireView()
        // once the view is released.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
