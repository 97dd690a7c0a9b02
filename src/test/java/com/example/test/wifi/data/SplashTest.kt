/*
 * Tests SplashActivity. A cold start records the country and version, preloads ads, shows the open
 * ad and starts MainActivity, while a start with launchMode 1 only closes. A splash paused partway
 * through its progress must still reach MainActivity. When the app goes to the background, other
 * activities finish, and coming back starts the splash with launchMode 1.
 */
package com.example.test.wifi.data

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.SplashActivity
import com.example.test.wifi.data.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class SplashTest : AppTest() {
    @Test
    fun coldStartRecordsTheInstallPreloadsAdsShowsTheOpenAdAndOpensMain() {
        val splash = launch<SplashActivity>()
        assertEquals(View.VISIBLE, splash.findViewById<ProgressBar>(R.id.pb_loading).visibility)
        assertEquals(Locale.getDefault().country, SavedData.instance.getString("country"))
        assertEquals("2.0.1", SavedData.instance.getString("version"))

        started(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
        // The open ad was shown ("loading_open" is a review-mode mark) and the others preloaded.
        assertEquals(1, SavedData.instance.getInt("show_ad_times"))
        assertNotNull(AdCache[AdPosition.NativeAd])
        assertNotNull(AdCache[AdPosition.InterstitialAd])
    }

    @Test
    fun aSplashCoveredMidProgressGoesOnWhenItShowsAgain() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val bar = controller.get().findViewById<ProgressBar>(R.id.pb_loading)
        // Pausing after more than 60% of the bar has filled covers the splash late in its
        // progress.
        assertTrue(waitUntil(10_000) { bar.progress > bar.max * 0.6 })
        controller.pause().resume()
        started(controller.get(), MainActivity::class.java, 5_000)
    }

    @Test
    fun hotStartOverOpenScreensJustCloses() {
        val main = startApp()
        val splash = launch<SplashActivity>(Intent(main, SplashActivity::class.java).putExtra("launchMode", 1))
        assertTrue(waitUntil { splash.isFinishing })
        // Drains every started intent and requires that none of them targets MainActivity.
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })

        // The font-scale callback is registered once, not once for each of these screens.
        val controller = Application::class.java.getDeclaredField("mCallbacksController").apply { isAccessible = true }.get(globalApp)
        val callbacks = controller.javaClass.getDeclaredField("mComponentCallbacks").apply { isAccessible = true }.get(controller) as List<*>?
        assertTrue((callbacks ?: emptyList<Any>()).count { it!!.javaClass.name.startsWith(BaseActivity::class.java.name) } <= 1)
    }

    @Test
    fun goingToBackgroundClosesForeignScreensAndComingBackShowsTheSplash() {
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A bare platform Activity stands for a screen that is not built on the app's base class.
        val foreign = Robolectric.buildActivity(Activity::class.java).setup()
        pass(500)
        mainController.pause().stop()
        foreign.pause().stop()
        assertTrue(globalApp.isBackground)
        assertTrue(foreign.get().isFinishing)

        mainController.restart().start().resume()
        val splash = started(mainController.get(), SplashActivity::class.java, 1_000)
        assertEquals(1, splash.getIntExtra("launchMode", 0))
    }
}
