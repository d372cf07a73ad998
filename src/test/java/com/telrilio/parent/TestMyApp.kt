package com.telrilio.parent

import com.blankj.utilcode.util.Utils
import com.telrilio.parent.common.MyApp

/**
 * The app as a device starts it: there, the utilcode library's provider (declared in the
 * manifest) hands it the application before Application.onCreate; Robolectric creates manifest
 * providers only after onCreate, so this does that step first.
 */
class TestMyApp : MyApp() {
    override fun onCreate() {
        Utils.init(this)
        super.onCreate()
    }
}
