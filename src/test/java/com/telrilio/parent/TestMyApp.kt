package com.telrilio.parent

import com.blankj.utilcode.util.Utils
import com.telrilio.parent.common.MyApp

/**
 * The app as a device starts it: there, the utilcode and okdownload libraries' providers (declared
 * in the manifest) hand them the application before Application.onCreate; Robolectric creates manifest
 * providers only after onCreate, so this does that step first.
 */
open class TestMyApp : MyApp() {
    override fun onCreate() {
        Utils.init(this)
        // okdownload's provider (also in the manifest) hands it the context in the same way.
        com.liulishuo.okdownload.OkDownloadProvider.context = this
        // A device has free storage; Robolectric's has none until it is told (downloads check it).
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        super.onCreate()
    }
}
