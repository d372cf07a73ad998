/*
 * Entry screen that shows the organization logo and holds back the next screen until four
 * permissions are granted. Once all are held, requestPermission starts a 2 second timer whose tick
 * calls handleNavigation; otherwise it asks for them. Denials open a dialog that re-asks, leaves
 * with request code 400, or closes, and the return with code 400 re-enters requestPermission.
 * timerDisposable is the only shared state, replaced on each timer start and disposed on destroy.
 */
package com.telrilio.parent.module.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.LoginActivity
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.app.BaseActivity
import com.melmemex.cutout.CutOutCompat
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.IntentUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private val necessaryPermission = arrayOf<String>(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)

    /**
     * Pending delay before navigation, kept so a later start can cancel it and onDestroy can stop
     * it.
     */
    private var timerDisposable: Disposable? = null

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, SplashActivity::class.java)
            context.startActivity(starter)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launch only brought an existing task to the front, this new instance closes at
        // once, before any layout or permission check.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        CutOutCompat.setCutOut(this, 1)
        requestPermission()
        showLogo()
    }

    private fun showLogo() {
        val logo = UserManager.getOrganizationLogo()
        // A null or blank logo shows the fallback image alone; otherwise the organization layout
        // is shown and Glide loads the logo into it.
        if (logo.isNullOrBlank()) {
            val iv = findViewById<ImageView>(R.id.iv_ishow_logo_only)
            iv?.visibility = View.VISIBLE
        } else {
            val ll = findViewById<LinearLayout>(R.id.organ_logo_layout)
            ll?.visibility = View.VISIBLE
            Glide.with(this)
                    .load(logo)
                    .into(findViewById(R.id.iv_organization_logo))
        }
    }

    override fun initStateBar() {
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and home are consumed so the splash cannot be left this way; every other key
        // returns false without the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }

    /**
     * Logged out goes to login; logged in with no current child goes to child choice, else to the
     * main screen. finish() drops the splash in all three cases.
     */
    private fun handleNavigation() {
        if (UserManager.isLogin()) {
            if (UserManager.getCurrentChild() == null) {
                ChooseChildActivity.start(this, true)
            } else {
                MainActivity.start(this)
            }
        } else {
            LoginActivity.start(this)
        }
        finish()
    }

    /**
     * 更新孩子列表
     */
    private fun updateChildren() {
        UserModel.getChildrenList().subscribe(object : BaseSubscriber<ArrayList<Child>>() {
            override fun onSuccess(childList: ArrayList<Child>) {
                UserManager.updateChildren(childList)
            }

            override fun onFail(e: Throwable) {
            }
        })
    }

    /**
     * EasyPermissions calls this method again once every permission of request code 100 is
     * granted, which moves the flow on after the system dialog.
     */
    @AfterPermissionGranted(100)
    private fun requestPermission() {
        if (EasyPermissions.hasPermissions(this, *necessaryPermission)) {
            // Disposing first keeps a single timer alive, so repeated calls cannot navigate twice.
            timerDisposable?.dispose()
            timerDisposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handleNavigation()
                    }, {
                    })

        } else {
            val permissionsPrompt = getString(R.string.permissions_prompt, getString(R.string.app_name))
            EasyPermissions.requestPermissions(this, permissionsPrompt, 100, *necessaryPermission)
        }
    }

    /**
     * Not cancelable, so the user must pick retry or close; permanently denied permissions cannot
     * be asked for again in-app, so retry then goes through IntentUtil.openAppDetail with code
     * 400.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AlertDialog.Builder(this).setTitle(getString(R.string.remind))
                .setCancelable(false)
                .setMessage(getString(R.string.request_permissions_fail))
                .setPositiveButton(getString(R.string.Permissions_prompt), { _, _ ->
                    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                        IntentUtil.openAppDetail(this, 400)
                    } else {
                        requestPermission()
                    }
                })
                .setNegativeButton(getString(R.string.close_app), { _, _ ->
                    finish()
                }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 400) {
            requestPermission()
        }
    }

    /**
     * Left empty because navigation runs through the annotated requestPermission, which is called
     * only when all permissions are granted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onDestroy() {
        // Stops a pending timer from navigating after the activity is gone.
        timerDisposable?.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // BaseActivity forwards the result to EasyPermissions, which triggers the denied callback
        // and the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
