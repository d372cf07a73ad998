/*
 * Routes a check-in request through an explicit broadcast back to this same receiver, which then
 * passes it to CheckInService. The companion's start methods set the action and component on an
 * intent and send it from the application context. onReceive checks the action, then either starts
 * the service with a CheckInTask or asks it to cancel. A "checkInTask" extra is checked first, so
 * an intent carrying both extras is never treated as a cancel.
 */
package com.telrilio.parent.module.checkin

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.telrilio.parent.module.checkin.bean.CheckInTask
import com.telrilio.parent.module.study.CheckInService

class CheckInBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if(intent != null && "com.ihow.dualteacher.parent.checkIn" == intent.action) {
            if(intent.hasExtra("checkInTask")) {
                val checkInTask= intent.getParcelableExtra<CheckInTask>("checkInTask")
                // A task whose type is 0 is dropped and no service is started.
                if(checkInTask != null && checkInTask.type != 0) {
                    CheckInService.start(context, checkInTask)
                }

            } else if(intent.hasExtra("checkInTaskCancel")) {
                CheckInService.startCancel(context)
            }
        }
    }

    companion object {
        fun start(context: Context, checkInTask: CheckInTask) {
            val intent= Intent()
            intent.putExtra("checkInTask", checkInTask)
            start(context, intent)
        }

        fun start(context: Context, intent: Intent) {
            // Sending from the application context makes the broadcast independent of the caller's
            // own Context.
            val applicationContext = context.applicationContext

            intent.action = "com.ihow.dualteacher.parent.checkIn"
            // The explicit component delivers the broadcast only to this receiver class in the
            // app's own package.
            intent.component= ComponentName(applicationContext.packageName, "com.telrilio.parent.module.checkin.CheckInBroadcastReceiver")
            applicationContext.sendBroadcast(intent)
        }

        fun startCancel(context: Context) {
            // Only the presence of the extra matters; its true value is never read.
            start(context, Intent().putExtra("checkInTaskCancel", true))
        }
    }
}
