/*
 * Shows a diagnostics page with the current child's name, the parent's phone, organization and
 * campus, device model, OS release and app version, and copies the same six values as labelled
 * lines to the clipboard. Each child field is read through a fresh getCurrentChild call; with no
 * current child the string templates print null.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.blankj.utilcode.util.DeviceUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.melmemex.app.BaseActivity
import com.melmemex.utils.AppUtils
import com.melmemex.utils.ClipboardUtil
import com.melmemex.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_device_info.*

class DeviceInfoActivity : BaseActivity() {
    companion object {
        /**
         * Opens with plain startActivity; no result is expected.
         */
        fun start(context: Context) {
            val intent = Intent(context, DeviceInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_device_info)
        setCenterTitle("信息检测")

        tv_name.text = UserManager.getCurrentChild()?.chineseName
        tv_phone.text = UserManager.getPhone()
        // Joins organization and campus with a hyphen, so OrgA and CampusB become OrgA-CampusB.
        tv_campus.text = "${UserManager.getCurrentChild()?.organizationName}-${UserManager.getCurrentChild()?.campusName}"
        tv_product.text = DeviceUtils.getModel()
        tv_os_version.text = Build.VERSION.RELEASE
        tv_app_version.text = AppUtils.getVersionName(MyApp.getInstance())

        btn_copy.setOnClickListener {
            // Values are read again at click time rather than taken from the text views, one
            // labelled line each, with no trailing newline.
            val copyresult = "宝宝名字：${UserManager.getCurrentChild()?.chineseName}\n" +
                    "家长手机号：${UserManager.getPhone()}\n" +
                    "所属机构：${UserManager.getCurrentChild()?.organizationName}-${UserManager.getCurrentChild()?.campusName}\n" +
                    "手机型号：${DeviceUtils.getModel()}\n" +
                    "系统版本：${Build.VERSION.RELEASE}\n" +
                    "软件版本：${AppUtils.getVersionName(MyApp.getInstance())}"
            ClipboardUtil.copyToClipboard(this@DeviceInfoActivity, copyresult)
            ToastUtil.toast(this@DeviceInfoActivity, "复制成功")
        }

    }
}
