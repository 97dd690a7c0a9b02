package com.example.test.wifi.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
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
    fun hotStartOverOpenScreensJustCloses() {
        val main = startApp()
        val splash = launch<SplashActivity>(Intent(main, SplashActivity::class.java).putExtra("launchMode", 1))
        assertTrue(waitUntil { splash.isFinishing })
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun goingToBackgroundClosesForeignScreensAndComingBackShowsTheSplash() {
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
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
