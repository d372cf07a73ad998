/*
 * Shows a bottom dialog with a close button and two share buttons. Tapping a share button reports
 * its SHARE_MEDIA platform to the listener, then dismisses the dialog. The listener can be
 * assigned directly, or taken from the host context in onAttach if that context implements the
 * interface.
 */
package com.telrilio.parent.module.share

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.melmemex.app.BaseBottomDialogFragment
import com.umeng.socialize.bean.SHARE_MEDIA

class AppShareDialog : BaseBottomDialogFragment() {

    companion object {

        const val TAG = "StudentReportShareDialog"

        fun newInstance() = AppShareDialog().apply {
            // An empty Bundle is set, so arguments is non-null.
            arguments = Bundle()
        }

    }

    fun interface OnShareListener {
        fun onShare(platform: SHARE_MEDIA)
    }

    override fun getLayoutId() = R.layout.dialog_share_layout

    var onShareListener: OnShareListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that implements the interface replaces any listener set before attach.
        // Otherwise the current listener is kept.
        if (context is OnShareListener) {
            onShareListener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            // Dismisses without throwing if the host state has already been saved.
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_share_monments).setOnClickListener {
            // The listener is notified before dismissal. With no listener, the tap only closes the
            // dialog.
            onShareListener?.onShare(SHARE_MEDIA.WEIXIN_CIRCLE)
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_share_wechat).setOnClickListener {
            onShareListener?.onShare(SHARE_MEDIA.WEIXIN)
            dismissAllowingStateLoss()
        }
    }

}
