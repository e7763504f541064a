/*
 * Exercises app start-up. This covers the service-initializer provider, sensitive-word loading,
 * youth-mode timing driven through EventCenter, SplashActivity handing off to MainActivity, and
 * MainActivity's view binding. The provider is resolved before every test so that whatever it sets
 * up exists when the assertions run. Word loading is not awaited by anything, so the first test
 * polls for it.
 */
package com.valsalix.main

import android.content.Intent
import android.view.View
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.base.utils.YouthModeTimeKey
import com.valsalix.code.EventCenter
import com.valsalix.code.util.IllegalTextService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    // The host creates the manifest's provider when its authority is first resolved.
    @Before
    fun start() {
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.valsalix.main.service-initializer")?.close()
    }

    @Test
    fun startUpReadsSensitiveWordsSkippingBlankLines() {
        // Polls every 20 ms for up to 5 s. The assertion after the loop then reports a timeout as
        // a failure.
        val deadline = System.currentTimeMillis() + 5000
        while (!IllegalTextService.isReplaceContext2("a badword here") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(IllegalTextService.isReplaceContext2("a badword here"))
        assertTrue(IllegalTextService.isReplaceContext2("illegal"))
        // The asset's line of spaces must not become "", which every text contains.
        assertFalse(IllegalTextService.isReplaceContext2("a clean text"))
    }

    @Test
    fun youthModeEventsDriveTheStoredTiming() {
        // Local helpers: notify sends a youthModeChange event, and start reads the stored start
        // time, which defaults to 0.
        fun notify(param: Map<String, Any>?) = EventCenter.notifyEvent("youthMode", "youthModeChange", param)
        fun start() = MmkvHelper.mmkv.decodeLong(YouthModeTimeKey.START_KEY, 0L)

        // A reset before youth mode is opened leaves the start time at 0.
        notify(mapOf("youthModeReset" to true))
        assertEquals(0L, start())
        notify(mapOf("youthModeOpen" to true))
        val opened = start()
        assertNotEquals(0L, opened)
        // Sleeping 5 ms makes the reset's new start time strictly later than the open's.
        Thread.sleep(5)
        notify(mapOf("youthModeReset" to true))
        assertTrue(start() > opened)
        // An empty map, and an event with a different name, both leave the start time untouched.
        notify(emptyMap())
        EventCenter.notifyEvent("youthMode", "", mapOf("youthModeOff" to true))
        assertNotEquals(0L, start())
        // Only youthModeOff on youthModeChange clears the start time back to 0.
        notify(mapOf("youthModeOff" to true))
        assertEquals(0L, start())
    }

    @Test
    fun splashBindsItsImageThenOpensMain() {
        MmkvHelper.mmkv.encode("illegal_text_version", "1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.iv_sp)!!.visibility)
        // nextStartedActivity returns the intent the splash started during setup.
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenBindsDrawerMenuPagerTabsAndFloatingBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = main.binding
        // The drawer layout is the binding's root, and the menu's included layout sits directly
        // inside it.
        assertTrue(b.root === b.drawerLayout)
        assertEquals(R.id.view_page, b.viewPager.id)
        assertEquals(R.id.tab_layout, b.tabLayout.id)
        assertEquals(R.id.floatingbar, b.floatingBar.id)
        assertEquals(R.id.service_tv_about, b.mainMenu.aboutText.id)
        assertEquals(R.id.service_img_profile_picture, b.mainMenu.profilePicture.id)
        assertTrue(b.mainMenu.root.parent === b.drawerLayout)
    }
}
