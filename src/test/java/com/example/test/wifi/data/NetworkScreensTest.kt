/*
 * Drives the two loading screens and the information and test screens they open. Each result
 * screen runs its own download test. detachLiveDownload unhooks the screen from that socket, so
 * only reports built by report() reach its onProgress. This lets the tests check exact speed text,
 * the speed band icons, the video quality advice and the ping delays. The last test pauses each
 * loading screen partway through and requires it still to open its result screen.
 */
package com.example.test.wifi.data

import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.adapter.WifiInformationKeyValueAdapter
import com.example.test.wifi.data.ui.NetworkInformationActivity
import com.example.test.wifi.data.ui.NetworkInformationLoadingActivity
import com.example.test.wifi.data.ui.NetworkTestActivity
import com.example.test.wifi.data.ui.NetworkTestLoadingActivity
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.math.BigDecimal

class NetworkScreensTest : AppTest() {
    /** A download report at [kiloBytesPerSecond], as the speed test library sends it. */
    private fun report(kiloBytesPerSecond: Int) = SpeedTestReport(SpeedTestMode.DOWNLOAD, 50f, 0, 0, 0, 0,
        BigDecimal(kiloBytesPerSecond * 1024), BigDecimal(kiloBytesPerSecond * 8192), 1)

    /**
     * The screen's own download finds no network here and reports no speed every 5 ms; [screen]
     * stops listening to it, so only the test's reports reach it.
     */
    private fun detachLiveDownload(screen: ISpeedTestListener) {
        // speedTestSocket is private and stays null until the screen starts its test, hence the
        // wait before the listener is removed.
        val socket = screen.javaClass.getDeclaredField("speedTestSocket").apply { isAccessible = true }
        assertTrue(waitUntil(3_000) { socket.get(screen) != null })
        (socket.get(screen) as SpeedTestSocket).removeSpeedTestListener(screen)
        pass(100)
    }

    @Test
    fun informationLoadsThenShowsTheNetworkAndLightsTheSpeedBand() {
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        // The quotes around Home follow the platform's SSID format; the screen must show the name
        // without them.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("\"Home\"")
            shadowOf(it).setInetAddress(java.net.InetAddress.getByName("192.0.2.7"))
        })
        val loading = launch<NetworkInformationLoadingActivity>()
        assertTrue(waitUntil(3_000) { loading.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_animation_view).composition != null })
        val next = started(loading, NetworkInformationActivity::class.java, 10_000)

        val screen = launch<NetworkInformationActivity>(next)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_network_information)
        assertTrue(waitUntil(3_000) { rows.adapter != null })
        val data = (rows.adapter as WifiInformationKeyValueAdapter).data
        // Row 0 holds the SSID and row 2 the IP address; row 1 is filled later from the speed
        // reports.
        assertTrue(waitUntil(2_000) { data[0].second == "Home" })
        assertEquals("192.0.2.7", data[2].second)

        // The median of the last three samples is reported.
        detachLiveDownload(screen)
        // Each report carries kiloBytesPerSecond * 1024 bytes per second and eight times that in
        // bits; for example, 1536 gives 1_572_864 and 12_582_912.
        listOf(1500, 1536, 1600, 1536).forEach { screen.onProgress(50f, report(it)) }
        // 1536 KB/s appears as 1536.0KB/s in the speed line and as 1536 / 1024 = 1.50MB/S in row
        // 1.
        assertTrue(waitUntil(2_000) { data[1].second == "1.50MB/S" })
        assertEquals("Network Speed：1536.0KB/s", screen.findViewById<TextView>(R.id.tv_speed).text)
        val icons = screen.findViewById<RecyclerView>(R.id.rv_speed)
        // Icons are compared by the resource they were created from; a position not yet laid out
        // gives null.
        fun icon(position: Int) = (icons.getChildAt(position) as ImageView?)?.drawable?.let { shadowOf(it).createdFromResId }
        // At this speed position 2 shows its available icon while position 3 keeps the plain video
        // icon, so the band ends between them.
        assertTrue(waitUntil(2_000) { icon(2) == R.mipmap.ic_network_information_game_available })
        assertEquals(R.mipmap.ic_network_information_video, icon(3))
    }

    @Test
    fun testLoadsThenRecommendsAVideoQualityAndFillsTheDelays() {
        val loading = launch<NetworkTestLoadingActivity>()
        val next = started(loading, NetworkTestActivity::class.java, 10_000)

        val screen = launch<NetworkTestActivity>(next)
        var pingThread: Thread? = null
        // Records which thread writes the router delay, so the test can require the main thread.
        screen.findViewById<TextView>(R.id.tv_router_ping).doAfterTextChanged { pingThread = Thread.currentThread() }
        assertTrue(waitUntil(3_000) { screen.findViewById<RecyclerView>(R.id.rv_network_test).adapter != null })
        detachLiveDownload(screen)
        // A steady 1000 KB/s must lead to the 720P recommendation.
        listOf(1000, 1000, 1000, 1000).forEach { screen.onProgress(50f, report(it)) }
        assertTrue(waitUntil(2_000) {
            screen.findViewById<TextView>(R.id.tv_video_quality_prompt).text == "According to your speed,We recommend 720P videos"
        })

        // The website does not answer here, so the router delay falls back to 20 ms.
        assertTrue(waitUntil(10_000) { screen.findViewById<TextView>(R.id.tv_router_ping).text.isNotEmpty() })
        assertEquals("20.0ms", screen.findViewById<TextView>(R.id.tv_router_ping).text.toString())
        assertSame(Looper.getMainLooper().thread, pingThread)
        // The game delay must lie 2 to 6 ms above the 20 ms router fallback, and the community
        // delay 3 to 12 ms above the game delay.
        val game = screen.findViewById<TextView>(R.id.tv_total_game_ping).text.removeSuffix("ms").toString().toFloat()
        assertTrue(game in 22f..26f)
        val community = screen.findViewById<TextView>(R.id.tv_community_network_ping).text.removeSuffix("ms").toString().toFloat()
        assertTrue(community - game in 3f..12f)
    }

    @Test
    fun loadingScreensCoveredInTheForegroundGoOnWhenShownAgain() {
        // setup() runs create, start and resume; pausing and resuming soon after stands for the
        // screen being covered and then shown again.
        val information = Robolectric.buildActivity(NetworkInformationLoadingActivity::class.java).setup()
        pass(300)
        information.pause().resume()
        started(information.get(), NetworkInformationActivity::class.java, 10_000)

        val test = Robolectric.buildActivity(NetworkTestLoadingActivity::class.java).setup()
        pass(600)
        test.pause().resume()
        started(test.get(), NetworkTestActivity::class.java, 10_000)
    }
}
