/*
 * Robolectric tests of the VPN page. Each starts the app, or MainActivity alone, and waits until
 * PingUtil reports three answering loopback servers. It then taps the connection button and checks
 * VPNManager.state, the fragment's operating flag and the VPNConnectionResultActivity intents that
 * MainActivity starts. State changes arrive through main-looper posts, so checks after a tap poll
 * with waitUntil or started instead of asserting at once.
 */
package com.example.test.wifi.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.NetworkTestLoadingActivity
import com.example.test.wifi.data.ui.VPNConnectionResultActivity
import com.example.test.wifi.data.ui.VPNLocationActivity
import com.example.test.wifi.data.vpn.PingUtil
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.bg.BaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class VpnTest : AppTest() {
    /**
     * Loopback addresses of the three servers; a smart connect must land on one of them.
     */
    private val hosts = setOf("127.0.0.1", "127.0.0.2", "127.0.0.3")

    /**
     * A null prepare result makes VpnService.prepare report the VPN as already allowed, so no
     * consent screen is started.
     */
    @Before
    fun grantVpn() = ShadowVpnService.setPrepareResult(null)

    /**
     * Fails the test unless all three servers answer within ten seconds, so each connect starts
     * from a full answering list.
     */
    private fun vpnPage(): MainActivity {
        val main = startApp()
        assertTrue("servers answer on loopback", waitUntil(10_000) { PingUtil.pingSuccessList.size == 3 })
        return main
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun connectPicksAnAnsweringServerShowsTheResultThenDisconnects() {
        val main = vpnPage()
        assertEquals("Smart Server", text(main, R.id.tv_target_server_country))
        main.findViewById<View>(R.id.connection_btn).performClick()
        // Operating turns true as soon as the button is tapped, before any state change is posted.
        assertTrue(main.vpnConnectionFragment.operating)

        // Skips the other intents MainActivity started and polls up to 20 seconds for the result
        // screen.
        val connected = started(main, VPNConnectionResultActivity::class.java)
        assertEquals(BaseService.State.Connected, VPNManager.state)
        assertTrue(VPNManager.targetServer!!.host in hosts)
        assertFalse(main.vpnConnectionFragment.operating)
        val result = launch<VPNConnectionResultActivity>(connected)
        assertEquals("Successful Connection", text(result, R.id.tv_vpn_connection_state))
        // The screen names the smart choice, not the country of the host it picked.
        assertEquals("Smart Server", text(result, R.id.tv_vpn_server_country))
        // Review mode: no cards to the Wi-Fi tools.
        assertEquals(View.GONE, result.findViewById<View>(R.id.include_sub_modules).visibility)

        // A second tap while Connected disconnects and opens the result screen again.
        main.findViewById<View>(R.id.connection_btn).performClick()
        val disconnected = started(main, VPNConnectionResultActivity::class.java)
        assertEquals(BaseService.State.Stopped, VPNManager.state)
        // The default is true, so the assert fails if the extra is missing; false marks a
        // disconnection.
        assertFalse(disconnected.getBooleanExtra("connectionResult", true))
    }

    @Test
    fun withoutNetworkOrAnsweringServerConnectingFails() {
        val main = vpnPage()
        PingUtil.pingSuccessList.clear()
        main.findViewById<View>(R.id.connection_btn).performClick()
        assertTrue(waitUntil(8_000) { ShadowToast.getTextOfLatestToast() == "Unfortunately, the connection failed. Please try again." })
        // Still Idle: the failure comes before Connecting is ever reported.
        assertEquals(BaseService.State.Idle, VPNManager.state)
        assertFalse(main.vpnConnectionFragment.operating)
    }

    @Test
    fun leavingMidConnectStopsTheTunnel() {
        // Built without the splash and kept as a controller so the test can pause and resume it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitUntil(10_000) { PingUtil.pingSuccessList.size == 3 })
        pass(500)
        controller.get().findViewById<View>(R.id.connection_btn).performClick()
        assertTrue(waitUntil(3_000) { VPNManager.state == BaseService.State.Connected })
        controller.pause()
        // Pausing MainActivity while Connected stops the tunnel within two seconds.
        assertTrue(waitUntil(2_000) { VPNManager.state == BaseService.State.Stopped })

        // Left before the tunnel reports Connecting: it is stopped too, and the button takes taps again.
        controller.resume()
        pass(500)
        controller.get().findViewById<View>(R.id.connection_btn).performClick()
        controller.pause().resume()
        pass(500)
        assertEquals(BaseService.State.Stopped, VPNManager.state)
        assertFalse(controller.get().vpnConnectionFragment.operating)
    }

    @Test
    fun aPickedLocationReturnsToTheVpnPageWhichConnectsToIt() {
        val main = vpnPage()
        main.findViewById<View>(R.id.view_server_container).performClick()
        val request = startedForResult(main, 3_000) { it.component?.className == VPNLocationActivity::class.java.name }

        val location = launch<VPNLocationActivity>(request)
        val list = location.findViewById<RecyclerView>(R.id.rv_servers)
        // Four rows: the smart entry plus the three servers.
        assertTrue(waitUntil(2_000) { list.childCount == 4 })
        val countries = (0 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_country).text.toString() }
        assertEquals(listOf("Smart Server", "United States", "Japan", "Germany"), countries)
        // The flag is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.ic_vpn_location_japan,
            shadowOf(list.getChildAt(2).findViewById<android.widget.ImageView>(R.id.iv_flag).drawable).createdFromResId)

        // Index 2 is Japan, whose host is 127.0.0.2.
        list.getChildAt(2).performClick()
        assertTrue(waitUntil(2_000) { location.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(location).resultCode)
        // Robolectric does not pass one activity's result to another, so the picker's code and
        // intent are delivered to MainActivity here.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(location).resultIntent)

        assertEquals("Japan", text(main, R.id.tv_target_server_country))
        // Receiving the pick both relabels the target and starts a connect to it.
        assertTrue(waitUntil(3_000) { VPNManager.state == BaseService.State.Connected })
        assertEquals("127.0.0.2", VPNManager.targetServer!!.host)
        started(main, VPNConnectionResultActivity::class.java)
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun resultScreenInReferrerModeOffersTheNetworkTools() {
        // ReferrerApp saved the referrer result before MyApp started; this waits until the app has
        // read it.
        assertTrue(waitUntil { globalApp.isReferrer })
        val server = VPNServerEntity(country = "Japan", host = "127.0.0.2")
        // Launched directly with a built server and connectionResult false, so no connection is
        // made and the screen shows a disconnection.
        val result = launch<VPNConnectionResultActivity>(Intent(globalApp, VPNConnectionResultActivity::class.java)
            .putExtra("connectionResult", false).putExtra("server", server))
        assertEquals("Successful Disconnection", text(result, R.id.tv_vpn_connection_state))
        assertEquals("Japan", text(result, R.id.tv_vpn_server_country))
        // Visible here, while the connect test's result screen hides it.
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.include_sub_modules).visibility)
        assertEquals(View.GONE, result.findViewById<View>(R.id.view_vpn_background).visibility)

        result.findViewById<View>(R.id.view_network_test_background).performClick()
        started(result, NetworkTestLoadingActivity::class.java, 3_000)
    }
}
