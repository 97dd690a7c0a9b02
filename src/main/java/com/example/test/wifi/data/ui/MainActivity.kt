/*
 * Hosts the main screen, a pager with a Wi-Fi page and a VPN page that users cannot swipe,
 * switched by two bottom buttons whose selected state mirrors the current page. In referrer mode
 * it listens for Wi-Fi broadcasts and asks for location permission, or first shows the VPN prompt
 * dialog. It then rebuilds a labeled list of the connected network and nearby scan results and
 * pushes it to the Wi-Fi page. Otherwise it opens straight on the VPN page and hides the bottom
 * bar. Results from the Wi-Fi connection screen, the system VPN consent and the overlay permission
 * are routed back into the pages, and a return from background can launch the splash screen in hot
 * mode.
 */
package com.example.test.wifi.data.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.data.black.lop.R
import com.example.test.wifi.data.ad.keepAd
import com.example.test.wifi.data.adapter.MainFragmentAdapter
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.dialog.VPNConnectionPromptDialog
import com.example.test.wifi.data.entity.WifiEntity
import com.example.test.wifi.data.ext.isReferTrue
import com.example.test.wifi.data.ext.isScreenOn
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.receiver.WifiReceiver
import com.example.test.wifi.data.util.NetworkUtils
import com.example.test.wifi.data.vpn.PingUtil
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.delay

class MainActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val REQUEST_FLOAT = 10
        const val CONNECTION_RESULT = 0 // wifi 连接结果
        /**
         * Shared across instances: queryList sets it to the entry for the network currently
         * connected, and keeps the previous value when nothing is connected.
         */
        var connectedWifiEntity: WifiEntity? = null
    }

    val wifiConnectionFragment by lazy { WifiConnectionFragment() }
    val vpnConnectionFragment by lazy { VPNConnectionFragment() }
    /**
     * While true, onStart skips the splash launch on return from background; only the
     * REQUEST_FLOAT result sets it back to false.
     */
    var notNeedGotoSplash = false
    var vpnConnectionPromptDialog: VPNConnectionPromptDialog? = null

    /**
     * Starts false only for a referred user whose VPN is not connected; the init block sets it to
     * true in every other case, and reset() applies the same rule again later.
     */
    var vpnPromptDialogDismissed = false

    init {
        if (globalApp.isReferrer && VPNManager.state != BaseService.State.Connected) {
            // 来自引荐且 vpn 未连接，不标记提示弹窗已关闭
        } else {
            vpnPromptDialogDismissed = true
        }
    }

    fun reset() {
        vpnPromptDialogDismissed = !globalApp.isReferrer || VPNManager.state == BaseService.State.Connected
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        UltimateBarX.addStatusBarTopPadding(view_status)
        // Pager setup runs in post, after the layout pass, whereas the bottom bar visibility below
        // is set at once, before this block runs.
        view_pager.post {
            rb_main_wifi.setOnClickListener(this)
            rb_main_wifi.isSelected = true
            rb_main_vpn.setOnClickListener(this)
            val fragmentList =
                listOf(wifiConnectionFragment, vpnConnectionFragment)
            // Swipes are off, so the page only changes through onClick and gotoVPNFragment, which
            // keeps the buttons' selected state in step with it.
            view_pager.isUserInputEnabled = false
            view_pager.adapter =
                MainFragmentAdapter(fragmentList, this)
            if (isReferTrue()) {
                registerReceiver()
                if (isNeedShowVPNPromptDialog()) {
                    showVPNPromptDialog()
                } else {
                    requestFineLocationPermission()
                }
            } else {
                // Non-referrer users land on the VPN page (index 1) without animation, and here no
                // receiver is registered and no permission is asked for.
                view_pager.setCurrentItem(1, false)
            }
        }
        if (isReferTrue()) {
            bottomNavigationView.visibility = View.VISIBLE
        }else{
            bottomNavigationView.visibility = View.INVISIBLE
        }
    }

    /**
     * Covers new scan results, connection changes and Wi-Fi on/off; wifiReceiver is built with a
     * callback that calls queryList.
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(wifiReceiver, intentFilter)
    }

    var hasRequestPermission = false

    /**
     * The flag is set before the request because queryList returns early while it is false.
     * Granted starts a new scan, and denied still lists whatever connection info and cached scan
     * results the system returns.
     */
    fun requestFineLocationPermission() {
        hasRequestPermission = true
        XXPermissions.with(this)
            .permission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    startScan()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    super.onDenied(permissions, doNotAskAgain)
                    queryList()
                }
            })
    }

    fun startScan() {
        val wifiManager = NetworkUtils.wifiManager
        // startScan returns false when the system refuses the scan; the false argument then makes
        // queryList return at once, so the shown list stays as it was.
        val success = wifiManager.startScan()
        if (!success) {
            queryList(false)
        }
    }

    private val wifiReceiver by lazy { WifiReceiver { queryList() } }

    /**
     * Builds the list in display order: an optional "Connected" label and the connected network,
     * then an "Available" label and the scan results. Example: connected to "Home" with scans
     * Home, Cafe and a blank SSID gives [Connected, Home, Available, Cafe].
     */
    private fun queryList(refresh: Boolean = true) {
        if (!refresh) {
            return
        }
        if(!hasRequestPermission){
            return
        }
        val wifiManager = NetworkUtils.wifiManager
        val wifiInfo = wifiManager.connectionInfo
        val scanList = wifiManager.scanResults
        // Room for every scan result plus the two label rows.
        val list = ArrayList<WifiEntity>(scanList.size + 2)
        var connectedSsid = ""
        var hasConnected = true
        if (wifiInfo == null) {
            wifiConnectionFragment.onWifiConnectChanged(false, null)
            hasConnected = false
        } else {
            // An SSID containing "unknown" is treated the same as having no connection info.
            if (wifiInfo.ssid.contains("unknown")) {
                wifiConnectionFragment.onWifiConnectChanged(false, null)
                hasConnected = false
            } else {
                // Connection info wraps the SSID in double quotes but ScanResult.SSID does not, so
                // the quotes are stripped before the comparison below.
                connectedSsid = wifiInfo.ssid.replace("\"", "")
                val connectedCategory =
                    WifiEntity("", "", true, "Connected", false)
                list.add(connectedCategory)
                val wifiEntity = WifiEntity(
                    connectedSsid,
                    "",
                    isLabel = false,
                    "",
                    connected = true
                )
                list.add(wifiEntity)
                // list.last() is the entity just added, so the companion field and the Wi-Fi page
                // get the same object.
                connectedWifiEntity = list.last()
                wifiConnectionFragment.onWifiConnectChanged(true, list.last())
            }
        }
        // Keeps the scan order and drops any entry equal to one already added.
        val scanSet = LinkedHashSet<WifiEntity>()
        for (info in scanList) {
            val scanWifiEntity = WifiEntity(
                info.SSID,
                "",
                isLabel = false,
                "",
                connected = false
            )
            // Blank SSIDs are skipped, and so is the connected network, which is already listed
            // under its label.
            if (info.SSID == "" || info.SSID == connectedSsid) {
                continue
            }
            scanSet.add(scanWifiEntity)
        }
        if (scanSet.isNotEmpty()) {
            val availableEntity = WifiEntity(
                "",
                "",
                isLabel = true,
                "Available",
                connected = false
            )
            // The label goes at index 2, after the Connected label and entry, or at 0 when nothing
            // is connected; it is added only if at least one scan entry is left.
            list.add(if (hasConnected) 2 else 0, availableEntity)
        }
        list.addAll(scanSet)
        wifiConnectionFragment.updateWifiList(list)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An existing instance that receives auto_connect_vpn switches to the VPN page and starts
        // connecting.
        if (intent?.hasExtra("auto_connect_vpn") == true) {
            gotoVPNFragmentAndAutoConnect()
        }
    }

    override fun onStart() {
        super.onStart()
        // Acts only on a return from background with the screen on; isBackground is cleared at the
        // end, so the block runs once per return.
        if (isScreenOn()
            && isBackground
            && !notNeedGotoSplash
        ) {
            vpnConnectionPromptDialog?.dismiss(false)
            // A true keepAd skips this one splash launch and is cleared.
            if(keepAd){
                keepAd = false
            }else{
                val intent = Intent(this, SplashActivity::class.java)
                intent.putExtra("launchMode", SplashActivity.LaunchMode.HOT)
                startActivity(intent)
            }
            // The page that was showing is flagged as returning from background, and its loading
            // state is cleared.
            if (view_pager.currentItem == 0) {
                wifiConnectionFragment.isBackground = true
                wifiConnectionFragment.isShownLoading = false
            } else {
                vpnConnectionFragment.isBackground = true
                vpnConnectionFragment.isShownLoading = false
            }
        }
        isBackground = false
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result is ignored for every request code below.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            CONNECTION_RESULT -> {
                // wifi 连接结果
                if (data?.hasExtra("connectionResult") == true) {
                    val connectionResult = data.getBooleanExtra("connectionResult", true)
                    if (!connectionResult) {
                        // 未连接删除配置也删除已经连接的wifi热点
                        val wifiManager = NetworkUtils.wifiManager
                        wifiManager.configuredNetworks.forEach {
                            wifiManager.removeNetwork(it.networkId)
                        }
                        queryList()
                        // tryAgain reopens the password dialog so the user can retry.
                        if (data.hasExtra("tryAgain")) {
                            wifiConnectionFragment.openInputPasswordDialog()
                        }
                    }
                } else {
                    // An OK result without a connectionResult extra sends the user to the VPN
                    // page.
                    gotoVPNFragment()
                }
            }
            // The system VPN permission. Once granted, connecting continues on the VPN page.
            VPN_PERMISSION_REQUEST_CODE -> {
                firebaseAnalytics.logEvent("find_six_4", bundleOf())
                logEvent(mPageName, "find_six_4 在弹窗中同意 VPN 的系统权限")
                // On the VPN page it connects once that page is resumed, after a 100 ms pause;
                // otherwise the prompt dialog is closed, and the page switch starts the
                // connection.
                if (view_pager.currentItem == 1) {
                    vpnConnectionFragment.lifecycleScope.launchWhenResumed {
                        delay(100)
                        vpnConnectionFragment.autoConnect()
                    }
                } else {
                    vpnConnectionPromptDialog?.dismiss(false)
                    gotoVPNFragmentAndAutoConnect()
                }
            }
            REQUEST_FLOAT -> {
                // Waits until the activity is resumed so the password dialog opens on a visible
                // screen.
                lifecycleScope.launchWhenResumed {
                    notNeedGotoSplash = false
                    wifiConnectionFragment.openInputPasswordDialog()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // Tab clicks are ignored while the VPN page reports an operation in progress.
        if (vpnConnectionFragment.operating) {
            return
        }
        when (view?.id) {
            R.id.rb_main_wifi -> {
                // Tapping the tab that is already selected does nothing; only a switch to the VPN
                // tab is logged.
                if (rb_main_wifi.isSelected) {
                    return
                }
                rb_main_wifi.isSelected = true
                rb_main_vpn.isSelected = false
                view_pager.setCurrentItem(0, true)
            }
            R.id.rb_main_vpn -> {
                if (rb_main_vpn.isSelected) {
                    return
                }
                firebaseAnalytics.logEvent("find_ten_2", bundleOf())
                logEvent(mPageName, "find_ten_2 VPN功能点击")
                rb_main_wifi.isSelected = false
                rb_main_vpn.isSelected = true
                view_pager.setCurrentItem(1, true)
            }
        }
    }

    fun gotoVPNFragmentAndAutoConnect() {
        gotoVPNFragment()
        // launchWhenResumed holds autoConnect until the VPN page is resumed, so the call also
        // works when that page is not on screen yet.
        runOnUiThread {
            vpnConnectionFragment.lifecycleScope.launchWhenResumed {
                vpnConnectionFragment.autoConnect()
            }
        }
    }

    fun gotoVPNFragment() {
        // When the VPN tab is already selected neither the buttons nor the page change; otherwise
        // the buttons flip at once and the page moves 100 ms after the activity is resumed.
        if (rb_main_vpn.isSelected) {
            return
        }
        rb_main_wifi.isSelected = false
        rb_main_vpn.isSelected = true
        lifecycleScope.launchWhenResumed {
            delay(100)
            view_pager.setCurrentItem(1, true)
        }
    }

    /**
     * Lets the back button show the VPN prompt only once per activity instance; later back presses
     * take the final branch.
     */
    var hasBackVpnPromptDialogDismissed = false

    override fun onBackPressed() {
        if (vpnConnectionFragment.operating) {
            return
        } else if (globalApp.isReferrer && VPNManager.state != BaseService.State.Connected && !hasBackVpnPromptDialogDismissed) {
            hasBackVpnPromptDialogDismissed = true
            showVPNPromptDialog()
        } else {
            // Back never finishes this activity; it asks for the task to be moved to the
            // background.
            moveTaskToBack(self.isTaskRoot)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered only in referrer mode, after the first layout pass.
        runCatching { unregisterReceiver(wifiReceiver) }
        // If the app is in the background when this activity is destroyed, a VPN service in a
        // stoppable state is stopped.
        if (globalApp.isBackground) {
            if (VPNManager.state.canStop) {
                Core.stopService()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Servers are pinged again on every resume.
        PingUtil.pingAllServers()
    }
}
