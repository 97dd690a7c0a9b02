/*
 * Tests MainActivity in its two modes. Without a referrer it opens on the VPN page, the bottom
 * navigation is invisible and no Wi-Fi scan receiver is registered. Under ReferrerApp it opens on
 * the Wi-Fi page with both buttons and the receiver. The other tests follow the VPN prompt: its
 * countdown, how back presses bring it, and how its try button reaches a connection, either in
 * place or by starting MainActivity with auto_connect_vpn.
 */
package com.example.test.wifi.data

import android.content.Intent
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.data.black.lop.R
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.dialog.VPNConnectionPromptDialog
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.NetworkTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

class MainScreenTest : AppTest() {
    @Test
    fun reviewModeShowsOnlyTheVpnPageAndBackLeavesWithoutPrompt() {
        val main = startApp()
        // Page 1 of the pager is the VPN page and page 0 the Wi-Fi page, as the button click in
        // the next test confirms.
        assertEquals(1, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.bottomNavigationView).visibility)
        // hasReceiverForIntent tells whether any registered receiver matches the scan-results
        // action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)))

        // Without a referrer, back brings no prompt and this press does not finish the activity.
        main.onBackPressed()
        pass(800)
        assertNull(main.vpnConnectionPromptDialog)
        assertFalse(main.isFinishing)
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun referrerModeShowsTheWifiPageWithBothButtonsAndTheReceiver() {
        assertTrue(waitUntil { globalApp.isReferrer })
        val main = startApp()
        assertEquals(0, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomNavigationView).visibility)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)))

        main.findViewById<View>(R.id.rb_main_vpn).performClick()
        pass(500)
        assertEquals(1, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertTrue(main.findViewById<View>(R.id.rb_main_vpn).isSelected)

        // The VPN is not connected: back prompts once, then leaves.
        assertTrue(waitUntil(3_000) { main.vpnConnectionPromptDialog != null })
        main.vpnConnectionPromptDialog!!.dismiss(false)
        // The prompt from start-up does not use up the back-press prompt: the first back press
        // still brings one, and the second finds none.
        main.onBackPressed()
        assertTrue(waitUntil(3_000) { main.vpnConnectionPromptDialog != null })
        main.vpnConnectionPromptDialog!!.dismiss(false)
        main.onBackPressed()
        pass(800)
        assertNull(main.vpnConnectionPromptDialog)
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun promptCountsDownThenTryOpensTheVpnPageAndConnects() {
        assertTrue(waitUntil { globalApp.isReferrer })
        val main = startApp()
        assertTrue(waitUntil(3_000) { main.vpnConnectionPromptDialog?.isShowing == true })
        val dialog = main.vpnConnectionPromptDialog!!.contentView
        // The close button starts disabled and becomes enabled within six seconds, once the
        // countdown ends.
        assertFalse(dialog.findViewById<ImageView>(R.id.iv_close_btn).isEnabled)
        assertTrue(waitUntil(6_000) { dialog.findViewById<ImageView>(R.id.iv_close_btn).isEnabled })

        // A null prepare result means VPN permission is already granted, so connecting needs no
        // system consent screen.
        ShadowVpnService.setPrepareResult(null)
        dialog.findViewById<TextView>(R.id.tv_try_btn).performClick()
        assertTrue(waitUntil(3_000) { main.findViewById<ViewPager2>(R.id.view_pager).currentItem == 1 })
        assertTrue(waitUntil(3_000) { main.vpnConnectionFragment.operating })
    }

    @Test
    @Config(application = ReferrerApp::class)
    fun promptOnAnotherScreenGoesBackToMainToConnect() {
        assertTrue(waitUntil { globalApp.isReferrer })
        val screen = launch<NetworkTestActivity>()
        ShadowVpnService.setPrepareResult(null)
        val prompt = VPNConnectionPromptDialog(screen)
        prompt.showPopupWindow()
        pass(300)
        prompt.contentView.findViewById<TextView>(R.id.tv_try_btn).performClick()
        // From another screen the try button does not connect in place; it starts MainActivity
        // with an extra that asks it to connect.
        val next = started(screen, MainActivity::class.java, 3_000)
        assertTrue(next.getBooleanExtra("auto_connect_vpn", false))
    }
}
