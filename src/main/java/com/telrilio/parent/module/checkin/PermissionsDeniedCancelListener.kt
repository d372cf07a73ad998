/*
 * A single shared dialog click listener that dismisses the dialog it is attached to, whichever
 * button was pressed.
 */
package com.telrilio.parent.module.checkin

import android.content.DialogInterface

/**
 * 拒绝权限后的提示框点"取消": 关闭提示框。
 */
object PermissionsDeniedCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
