/*
 * Robolectric tests of the Wi-Fi page in referrer mode. The shadow WifiManager is fed scan results
 * and a connection, and broadcasts make the app rebuild its list, which the tests read back from
 * WifiListAdapter as labelled rows. The prompt and password dialogs are looked up and tapped
 * through popupView. A connection result screen is started for MainActivity.CONNECTION_RESULT and
 * launched, then its result code and intent are handed back with receiveResult. MainActivity's
 * reaction to that result is what the last tests check: removing saved networks, reopening the
 * password popup and switching page.
 */
package com.example.test.wifi.data

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.data.black.lop.R
import com.example.test.wifi.data.adapter.WifiListAdapter
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.NetworkInformationLoadingActivity
import com.example.test.wifi.data.ui.WifiConnectionResultActivity
import com.example.test.wifi.data.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWifiInfo

/**
 * ReferrerApp saves a referrer result before MyApp starts, so every test here runs in referrer
 * mode.
 */
@Config(application = ReferrerApp::class)
class WifiTest : AppTest() {
    /**
     * Read from RuntimeEnvironment on each use, so it is the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifiManager get() = app.getSystemService(WifiManager::class.java)

    /**
     * Replaces the shadow scan results with one ScanResult per name, keeping blanks and repeats as
     * given.
     */
    private fun scan(vararg ssids: String) = shadowOf(wifiManager).setScanResults(ssids.map { ScanResult().apply { SSID = it } })

    private fun connectTo(ssid: String) {
        // WifiInfo reports an SSID in double quotes, so the name is wrapped the same way here.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"$ssid\"") })
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The broadcast carries a connected Wi-Fi NetworkInfo, as the system sends on joining a
        // network.
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    }

    /**
     * Labels become "[label]" and networks their SSID, so a whole list compares as one
     * List<String>.
     */
    private fun rows(main: MainActivity): List<String> =
        (main.wifiConnectionFragment.requireView().findViewById<RecyclerView>(R.id.rv_wifi).adapter as WifiListAdapter)
            .data.map { if (it.isLabel) "[${it.label}]" else it.ssid }

    /** Opens the Wi-Fi result screen for MainActivity's connection result, as the connecting dialog does. */
    private fun resultScreen(main: MainActivity, ssid: String, success: Boolean): WifiConnectionResultActivity {
        // Started under MainActivity.CONNECTION_RESULT, so a result handed back with returnResult
        // is matched to that request code.
        main.startActivityForResult(Intent(main, WifiConnectionResultActivity::class.java)
            .putExtra("ssid", ssid).putExtra("result", success), MainActivity.CONNECTION_RESULT)
        return launch(startedForResult(main) { it.component?.className == WifiConnectionResultActivity::class.java.name })
    }

    /**
     * receiveResult finds the request by the intent MainActivity started, so screen.intent must be
     * that intent, which launch gave the screen.
     */
    private fun returnResult(main: MainActivity, screen: Activity) = shadowOf(main).receiveResult(
        screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    @Before
    fun setUp() {
        // Android withholds Wi-Fi scan results from apps without location permission, so it is
        // granted before the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Each test starts connected to Home.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"Home\"") })
        scan("Home", "Cafe", "", "Cafe", "Library")
        // Waits up to 20 seconds for the app to pick up ReferrerApp's saved result.
        assertTrue(waitUntil { globalApp.isReferrer })
    }

    /** MainActivity with the Wi-Fi list built from the first scan, its prompt closed. */
    private fun mainWithList(): MainActivity {
        val main = startApp()
        // The VPN prompt is expected within three seconds of start and is closed before the list
        // is used.
        assertTrue(waitUntil(3_000) { main.vpnConnectionPromptDialog != null })
        main.vpnConnectionPromptDialog!!.dismiss(false)
        // A scan-results broadcast makes the fragment build its list from the scan set in setUp.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        val list = main.wifiConnectionFragment.requireView().findViewById<RecyclerView>(R.id.rv_wifi)
        // Also waits for one laid-out child per row, since findViewHolderForAdapterPosition finds
        // only laid-out rows.
        assertTrue(waitUntil(3_000) { rows(main).isNotEmpty() && list.childCount == rows(main).size })
        return main
    }

    @Test
    fun listShowsTheConnectedNetworkThenAvailableOnesAndRefreshes() {
        val main = mainWithList()
        // From the scan Home, Cafe, blank, Cafe, Library with Home connected: the blank and the
        // second Cafe are dropped and Home appears only under Connected.
        assertEquals(listOf("[Connected]", "Home", "[Available]", "Cafe", "Library"), rows(main))
        val page = main.wifiConnectionFragment.requireView()
        assertEquals("Home", page.findViewById<TextView>(R.id.tv_wifi_connection_name).text)
        assertEquals("WiFI Connected Successful", page.findViewById<TextView>(R.id.tv_wifi_connection_state).text)
        assertTrue(page.findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isEnabled)

        // The receiver rebuilds the list when the network changes.
        scan("Cafe", "Office")
        connectTo("Library")
        // Library shows as connected though the new scan lacks it; Office joins Available while
        // Home and Library leave it.
        assertTrue(waitUntil(3_000) { rows(main) == listOf("[Connected]", "Library", "[Available]", "Cafe", "Office") })
    }

    @Test
    fun joiningANetworkAsksForItsPasswordConnectsAndShowsTheResult() {
        // Overlay permission starts denied so the prompt path is taken.
        ShadowSettings.setCanDrawOverlays(false)
        val main = mainWithList()
        // A saved password is stored with the SSID as its key and prefills the popup.
        SavedData.instance.save("Cafe", "remembered")
        val list = main.wifiConnectionFragment.requireView().findViewById<RecyclerView>(R.id.rv_wifi)
        // Rows are [Connected], Home, [Available], Cafe, Library, so position 3 is Cafe.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        // Android Q and later without the overlay permission: its prompt comes first.
        assertTrue(waitUntil(2_000) { popupView<View>(R.id.tv_confirm_btn) != null })
        popupView<View>(R.id.tv_confirm_btn)!!.performClick()
        // Confirming opens the system overlay settings for a result; granting and returning it
        // lets the password popup open.
        val overlay = startedForResult(main) { it.action == android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION }
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null)

        assertTrue(waitUntil(2_000) { popupView<EditText>(R.id.et_input_password) != null })
        val password = popupView<EditText>(R.id.et_input_password)!!
        // Prefilled from the password saved for Cafe.
        assertEquals("remembered", password.text.toString())
        // The eye shows the password; a touch on the text then types it as visible text.
        password.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        // Only an ACTION_DOWN is sent, at height 1.
        fun touch(x: Float) = password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
        touch(password.measuredWidth - 1f)
        touch(1f)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        // Three spaces count as blank.
        password.setText("   ")
        popupView<View>(R.id.tv_confirm_btn)!!.performClick()
        pass(1_100)
        assertNotNull("a blank password is ignored", popupView<EditText>(R.id.et_input_password))

        password.setText("secret")
        popupView<View>(R.id.tv_confirm_btn)!!.performClick()
        assertTrue(waitUntil(2_000) { popupView<View>(R.id.iv_loading) != null })
        // The confirmed password replaces the remembered one under the same key.
        assertEquals("secret", SavedData.instance.getString("Cafe"))
        // The network is configured with its SSID in quotes, as WifiConfiguration stores it.
        assertTrue(waitUntil(2_000) { wifiManager.configuredNetworks.any { it.SSID == "\"Cafe\"" } })
        // The join is reported by broadcast, which then opens the result screen.
        connectTo("Cafe")

        val result = startedForResult(main) { it.component?.className == WifiConnectionResultActivity::class.java.name }
        assertEquals("Cafe", result.getStringExtra("ssid"))
        // The default false makes a missing extra fail.
        assertTrue(result.getBooleanExtra("result", false))
    }

    @Test
    fun aFailedResultRemovesSavedNetworksAndTryAgainReopensThePassword() {
        // With overlay permission granted, the password popup opens directly.
        ShadowSettings.setCanDrawOverlays(true)
        val main = mainWithList()
        // Position 4 is Library.
        main.wifiConnectionFragment.requireView().findViewById<RecyclerView>(R.id.rv_wifi)
            .findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(waitUntil(2_000) { popupView<EditText>(R.id.et_input_password) != null })
        popupView<View>(R.id.tv_cancel_btn)!!.performClick()
        assertTrue(waitUntil(2_000) { popupView<EditText>(R.id.et_input_password) == null })
        // Library is saved by hand so the failed result has a network to remove.
        wifiManager.addNetwork(android.net.wifi.WifiConfiguration().apply { SSID = "\"Library\"" })

        val screen = resultScreen(main, "Library", false)
        assertEquals("Library", screen.findViewById<TextView>(R.id.tv_wifi_connection_name).text)
        assertEquals("Link Failed", screen.findViewById<TextView>(R.id.tv_wifi_connection_result).text)
        val tryAgain = screen.findViewById<TextView>(R.id.tv_back_btn)
        // On failure the back button is offered as a retry.
        assertEquals("Try again", tryAgain.text)
        tryAgain.performClick()
        assertTrue(screen.isFinishing)
        // Default true, so a missing extra fails; false reports the failed result.
        assertFalse(shadowOf(screen).resultIntent.getBooleanExtra("connectionResult", true))

        returnResult(main, screen)
        // Handing the failed result back removed every configured network and reopened the
        // password popup.
        assertTrue(wifiManager.configuredNetworks.isEmpty())
        assertTrue(waitUntil(2_000) { popupView<EditText>(R.id.et_input_password) != null })
    }

    @Test
    fun resultScreenCardsOpenNetworkInformationOrTheVpnPage() {
        val main = mainWithList()
        val screen = resultScreen(main, "Home", true)
        assertEquals("Link Successfully", screen.findViewById<TextView>(R.id.tv_wifi_connection_result).text)

        screen.findViewById<View>(R.id.view_network_information_background).performClick()
        // The network information card starts its loading screen.
        started(screen, NetworkInformationLoadingActivity::class.java, 3_000)

        pass(1_100)
        screen.findViewById<View>(R.id.view_vpn_background).performClick()
        // The VPN card finishes the screen with a result.
        assertTrue(screen.isFinishing)
        returnResult(main, screen)
        // MainActivity reacts to that result by switching its ViewPager2 to page index 1.
        assertTrue(waitUntil(2_000) { main.findViewById<ViewPager2>(R.id.view_pager).currentItem == 1 })
    }
}
