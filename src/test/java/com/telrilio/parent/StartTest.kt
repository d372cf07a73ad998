/*
 * Follows the launcher's first run. The splash requests permissions including RECORD_AUDIO and
 * starts nothing while they are missing. Once they are granted and the result is delivered, it
 * starts LoginActivity exactly once and finishes. The login screen then shows two tabs with these
 * titles.
 */
package com.telrilio.parent

import com.google.android.material.tabs.TabLayout
import com.telrilio.parent.module.common.SplashActivity
import com.telrilio.parent.module.user.LoginActivity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServerRule()
    }

    @Test
    fun splashAsksForPermissionsThenOpensLoginWithItsTwoTabs() {
        val splash = AppDriver.start(SplashActivity::class.java)
        // Without the permissions the splash asks for them and stays.
        val asked = shadowOf(splash).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(android.Manifest.permission.RECORD_AUDIO))
        assertNull(AppDriver.nextStarted(splash, 2500))

        // The person allows them: the splash moves on to the login screen, once.
        AppDriver.grantStartPermissions()
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val next = AppDriver.nextStarted(splash)!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Checked again after the first start, so a second start would fail the test; for example,
        // one from a timer as well as one from the result.
        assertNull(AppDriver.nextStarted(splash, 2500))
        assertTrue(splash.isFinishing)

        val login = AppDriver.start(LoginActivity::class.java, next)
        val tabs = login.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(2, tabs.tabCount)
        // A tab's title is all texts of its custom view joined with ", ", so a tab showing a
        // second text would not match.
        val titles = (0 until tabs.tabCount).map { AppDriver.texts(tabs.getTabAt(it)!!.customView!!).joinToString() }
        assertEquals(listOf("密码登录", "验证码登录"), titles)
    }
}
