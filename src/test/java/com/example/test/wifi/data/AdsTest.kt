/*
 * Tests the ad layer through its public calls. request starts a load for a position, AdCache keeps
 * the loaded ad of each position, get hands it out, and show either displays it or closes straight
 * through. SavedData holds the daily show and click counters and the invalid-user mark that
 * canShowAd reads. Several tests set private state by reflection, and the last test drives the
 * smart-server pick from the ping results.
 */
package com.example.test.wifi.data

import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.keepAd
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.adapter.VPNServerListAdapter
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.entity.AdEntity
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ui.NetworkTestActivity
import com.example.test.wifi.data.ui.VPNConnectionFragment
import com.example.test.wifi.data.ui.WifiConnectionFragment
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.util.readAdConfiguration
import com.example.test.wifi.data.vpn.PingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

class AdsTest : AppTest() {
    /**
     * A getter, so each use reads the current instance and no instance is held from construction.
     */
    private val saved get() = SavedData.instance

    /**
     * Requests an ad and returns it once it reaches the cache; the test fails if it does not
     * arrive within the two-second wait.
     */
    private fun loaded(position: AdPosition): AdEntity {
        request(position)
        assertTrue(waitUntil(2_000) { AdCache[position] != null })
        return AdCache[position]!!
    }

    @Test
    fun requestLoadsTheConfiguredWaterfallOnceAndKeepsOneAdPerPosition() {
        assertEquals(listOf("interstitial-main", "interstitial-backup"), readAdConfiguration().interstitialAd.map { it.adUnitId })
        val job = request(AdPosition.InterstitialAd)!!
        assertSame("a running load is shared", job, request(AdPosition.InterstitialAd))
        assertTrue(waitUntil(2_000) { job.isCompleted })
        val ad = AdCache[AdPosition.InterstitialAd]!!
        assertTrue(ad.loadSuccess)
        assertNotNull(ad.interstitialAd)
        assertNull("a cached ad blocks a new load", request(AdPosition.InterstitialAd))

        // Taken once by get(); after 50 minutes it has expired.
        assertSame(ad, com.example.test.wifi.data.ad.get(AdPosition.InterstitialAd))
        assertNull(com.example.test.wifi.data.ad.get(AdPosition.InterstitialAd))
        val native = loaded(AdPosition.NativeAd)
        // Rewriting the private timestamp by reflection ages the cached native ad without waiting.
        AdEntity::class.java.getDeclaredField("timestamp").apply { isAccessible = true }
            .setLong(native, System.currentTimeMillis() - 50 * 60 * 1000)
        assertNull(AdCache[AdPosition.NativeAd])
        assertNotNull("an expired ad is replaced", request(AdPosition.NativeAd))
    }

    @Test
    fun dailyLimitsAndTheInvalidUserWindowStopAds() {
        assertTrue(saved.canShowAd())
        repeat(3) { saved.addShowAdTimes() }
        saved.addClickAdTimes()
        assertEquals(3, saved.getInt("show_ad_times"))
        assertEquals(1, saved.getInt("click_ad_times"))

        // ad_config.json allows 20 clicks a day.
        repeat(19) { saved.addClickAdTimes() }
        assertFalse(saved.canShowAd())
        assertNull(request(AdPosition.AppOpenAd))

        // A new day starts both counters again.
        saved.save("time", SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis() - 86_400_000)))
        assertTrue(saved.canShowAd())
        assertEquals(0, saved.getInt("click_ad_times"))

        saved.setUserInvalid()
        assertFalse(saved.canShowAd())
        // 49 * 3_600_000 ms is 49 hours; with the mark that old isInvalidUser is false, so the
        // invalid-user window ends before 49 hours.
        saved.save("invalid_user_timestamp", System.currentTimeMillis() - 49 * 3_600_000L)
        assertFalse(saved.isInvalidUser())
        assertTrue(saved.canShowAd())
    }

    @Test
    fun reviewModeShowsOnlyConfiguredMarks() {
        val screen = launch<NetworkTestActivity>()
        val ad = loaded(AdPosition.InterstitialAd)
        var closed = 0
        // For a placement that does not show, the close callback runs synchronously, which is why
        // closed is already 1 on the next line.
        show("network_test_result_back_interstitial", AdPosition.InterstitialAd, screen, { closed++ })
        assertEquals(1, closed)
        assertSame("not shown, still cached", ad, AdCache[AdPosition.InterstitialAd])

        // This placement does show the ad: the close comes later, one show is counted, and a new
        // request refills the cache.
        show("vpn_connection_interstitial", AdPosition.InterstitialAd, screen, { closed++ })
        assertTrue(waitUntil(1_000) { closed == 2 })
        assertEquals(1, saved.getInt("show_ad_times"))
        assertNotSame("taken, and a new one requested", ad, AdCache[AdPosition.InterstitialAd])
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun clickingOneAdTwiceHoldsTheUserBackAndBackToMainShowsAnInterstitial() {
        assertTrue(waitUntil { globalApp.isReferrer })
        val main = startApp()
        main.vpnConnectionPromptDialog?.dismiss(false)
        val screen = launch<NetworkTestActivity>()
        val ad = loaded(AdPosition.InterstitialAd).interstitialAd!!
        val shown = saved.getInt("show_ad_times")

        // Back on the test screen brings the interstitial; the counter rising by one confirms it
        // was shown before the clicks are simulated.
        screen.onBackPressed()
        assertTrue(waitUntil(1_000) { saved.getInt("show_ad_times") == shown + 1 })
        // Clicks go through the ad's own full-screen callback: one click leaves the user valid,
        // the second marks the user invalid, and keepAd is then false.
        ad.fullScreenContentCallback!!.onAdClicked()
        assertFalse(saved.isInvalidUser())
        ad.fullScreenContentCallback!!.onAdClicked()
        assertTrue(saved.isInvalidUser())
        assertFalse(keepAd)
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun eachNativeAdShownOnTheWifiPageStartsItsWindowAgain() {
        assertTrue(waitUntil { globalApp.isReferrer })
        val main = startApp()
        main.vpnConnectionPromptDialog?.dismiss(false)
        // lastShowTime is static, hence the null receiver. Setting it 20 s into the past and then
        // seeing it move later proves that the show recorded a new time.
        val lastShowTime = WifiConnectionFragment::class.java.getDeclaredField("lastShowTime").apply { isAccessible = true }
        val earlier = System.currentTimeMillis() - 20_000
        lastShowTime.setLong(null, earlier)
        loaded(AdPosition.NativeAd)
        main.wifiConnectionFragment.showAdAndLoadCacheAd()
        assertTrue(waitUntil(2_000) { lastShowTime.getLong(null) > earlier })
    }

    @Test
    fun smartServerIsAWeightedPickAmongAnsweringServers() {
        // Stops any running ping job so that it cannot rewrite pingSuccessList while the test
        // fills it by hand.
        PingUtil.pingJob?.cancel()
        val heavy = VPNServerEntity(country = "United States", host = "127.0.0.1", weight = 3)
        val light = VPNServerEntity(country = "Japan", host = "127.0.0.2", weight = 1)
        val none = VPNServerEntity(country = "Germany", host = "127.0.0.3", weight = 0)
        // A lone Smart Server entry makes selectedServer pick among the answering servers.
        VPNServerListAdapter.servers.run { clear(); add(VPNServerEntity(country = "Smart Server")) }
        PingUtil.pingSuccessList.run { clear(); addAll(listOf(heavy, light, none)) }

        val picks = (1..400).map { VPNConnectionFragment().selectedServer()!!.host }
        assertFalse(none.host in picks)
        // Weights 3, 1 and 0 give the heavy server an expected 300 of 400 picks; 240..360 leaves
        // room for chance.
        assertTrue(picks.count { it == heavy.host } in 240..360)
        PingUtil.pingSuccessList.clear()
        // With no answering servers there is nothing to pick, so the result is null.
        assertNull(VPNConnectionFragment().selectedServer())
    }
}
