/*
 * Works out whether the app is in the background from activity lifecycle callbacks, and tells
 * registered listeners when that changes. A pause schedules a switch to background after mDelay
 * milliseconds, and a resume within that window cancels it. This way, moving from one activity to
 * another does not report the app as backgrounded. The instance receives callbacks only after it
 * is registered with the Application. Handler() binds to the Looper of the thread that builds the
 * instance.
 */
package com.telrilio.parent.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.util.Log

class AppBackgroundMonitor : Application.ActivityLifecycleCallbacks {
    private val mBackgroundListeners: ArrayList<BackgroundListener> = ArrayList()
    /**
     * The number of milliseconds between a pause and the switch to background; 100 when the
     * no-argument constructor is used.
     */
    val mDelay: Long
    private val mHandler = Handler()
    private val TAG = "AppBackgroundMonitor"

    private var isBackground = false

    constructor() {
        mDelay = 100
    }

    constructor(delay: Long) {
        mDelay = delay
    }

    interface BackgroundListener {
        fun onBackgroundStateChanged(isBackground: Boolean)
    }

    private val mChangeToBackgroundRunnable = Runnable { setBackground(true) }


    fun isBackground(): Boolean {
        return isBackground
    }

    private fun setBackground(background: Boolean) {
        Log.v(TAG, "setBackground: $background")
        val backgroundState = isBackground
        isBackground = background
        // Listeners fire only on a real transition, so repeated resumes that call
        // setBackground(false) stay silent.
        if (backgroundState != background) {
            Log.v(TAG, "setBackground: state changed")
            // This loop runs over a copy taken under the lock used by register and unregister, so a
            // listener may register or unregister from inside onBackgroundStateChanged.
            val listeners = synchronized(mBackgroundListeners) { ArrayList(mBackgroundListeners) }
            for (listener in listeners) {
                listener.onBackgroundStateChanged(background)
            }
        }
    }

    fun registerBackgroundListener(listener: BackgroundListener) {
        synchronized(mBackgroundListeners) { mBackgroundListeners.add(listener) }
    }

    fun unregisterBackgroundListener(listener: BackgroundListener) {
        synchronized(mBackgroundListeners) { mBackgroundListeners.remove(listener) }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.v(TAG, "onActivityCreated: $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.v(TAG, "onActivityStarted: $activity")
    }


    override fun onActivityResumed(activity: Activity) {
        Log.v(TAG, "onActivityResumed: $activity")
        // Cancels any switch still pending from the previous activity's pause. For example, with
        // mDelay at 100, a pause at t=0 and a resume at t=50 keep the state as foreground the
        // whole time.
        mHandler.removeCallbacks(mChangeToBackgroundRunnable)
        setBackground(false)
    }

    override fun onActivityPaused(activity: Activity) {
        Log.v(TAG, "onActivityPaused: $activity")
        // If no activity resumes within mDelay, the runnable marks the app as being in the
        // background.
        mHandler.postDelayed(mChangeToBackgroundRunnable, mDelay)
    }

    override fun onActivityStopped(activity: Activity) {
        Log.v(TAG, "onActivityStopped: $activity")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        Log.v(TAG, "onActivitySaveInstanceState: $activity")
    }


    override fun onActivityDestroyed(activity: Activity) {
        Log.v(TAG, "onActivityDestroyed: $activity")
    }

}
