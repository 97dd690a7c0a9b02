/*
 * Drives the home screen: a list of nearby Wi-Fi networks, the current connection state, three
 * entry tiles and a native ad slot. The host activity pushes data in through updateWifiList and
 * onWifiConnectChanged. Each of these runs inside a resumed-lifecycle coroutine after a 100 ms
 * delay, and checks that the fragment is still attached before touching views. Tapping a network
 * starts a chain: store the entity, request WRITE_SETTINGS, switch Wi-Fi on, request overlay
 * permission on Q and later, then open the password dialog. openInputPasswordDialog lets the
 * activity restart that chain once the overlay settings screen returns. The companion object's
 * lastShowTime is shared by every instance and throttles the native ad.
 */
package com.example.test.wifi.data.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.adapter.WifiListAdapter
import com.example.test.wifi.data.base.BaseFragment
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.dialog.AndroidVersionQPromptDialog
import com.example.test.wifi.data.dialog.WifiConnectingDialog
import com.example.test.wifi.data.dialog.WifiConnectionInputPasswordDialog
import com.example.test.wifi.data.entity.WifiEntity
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.toast
import com.example.test.wifi.data.util.NetworkUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.delay

class WifiConnectionFragment : BaseFragment(), View.OnClickListener {

    /**
     * Lazy, so the bound reference to clickCallback is taken only when the adapter is first used;
     * every row tap arrives there with its WifiEntity.
     */
    private val wifiListAdapter by lazy { WifiListAdapter(this::clickCallback) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_wifi_connection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.view_network_information_background).setOnClickListener(this)
        requireView().findViewById<View>(R.id.view_network_test_background).setOnClickListener(this)
        requireView().findViewById<View>(R.id.view_vpn_background).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_wifi).adapter = wifiListAdapter

        // Pull-to-refresh starts disabled and is enabled by the first updateWifiList call. A
        // refresh only asks MainActivity for location permission, and the spinner is cleared by
        // the next updateWifiList.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh).setOnRefreshListener {
            (attachActivity as? MainActivity)?.requestFineLocationPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        // After coming back from the background, the first resume only sets isShownLoading and
        // returns without logging or ads. The next resume does the work and resets both flags.
        // Example: isBackground=true and isShownLoading=false gives a bare return; on the next
        // resume isShownLoading=true, so the event is logged and the ad is handled.
        if (isBackground) {
            if (isShownLoading.not()) {
                isShownLoading = true
                return
            }
            firebaseAnalytics.logEvent("data_p_4", bundleOf())
            logEvent(mPageName, "data_p_4 首页展示打点")
            isBackground = false
            isShownLoading = false
            (attachActivity as? MainActivity)?.let { mainActivity ->
                if (mainActivity.vpnPromptDialogDismissed.not()) {
                    mainActivity.showVPNPromptDialog()
                }
            }
            showAdAndLoadCacheAd()
            // The flag is checked again after the 3000 ms wait because it may have been cleared
            // meanwhile. The block runs on the activity's scope and resumes only while that
            // activity is resumed.
            if (WifiConnectingDialog.delayGotoNextActivity) {
                attachActivity.lifecycleScope.launchWhenResumed {
                    delay(3000)
                    if (WifiConnectingDialog.delayGotoNextActivity.not()) {
                        return@launchWhenResumed
                    }
                    firebaseAnalytics.logEvent("data_g_1", bundleOf())
                    // The "result" extra is always true on this path.
                    startActivity(Intent(attachActivity, WifiConnectionResultActivity::class.java).putExtra("result", true))
                    attachActivity.overridePendingTransition(R.anim.anim_no_animation, R.anim.anim_no_animation)
                }
            }
        } else {
            firebaseAnalytics.logEvent("data_p_4", bundleOf())
            logEvent(mPageName, "data_p_4 首页展示打点")
            showAdAndLoadCacheAd()
        }
    }

    fun showAdAndLoadCacheAd() {
        val mainActivity = attachActivity as? MainActivity ?: return
        // hasRequestPermission lives on the activity, so the location request fires once per
        // MainActivity instance, 500 ms after the first qualifying resume.
        if (mainActivity.hasRequestPermission.not()) {
            /**
             * 第一次进入首页,申请权限
             */
            mainActivity.hasRequestPermission = true
            lifecycleScope.launchWhenResumed {
                delay(500)
                mainActivity.requestFineLocationPermission()
            }
        }

        // The 10500 ms window is measured from the last native ad shown in this process; inside
        // it a resume only preloads. Example: a show at t=1000, resume at t=8000 gives
        // 7000 < 10500, so no ad is shown.
        if (System.currentTimeMillis() - lastShowTime > 10500) {
            /* 真正显示广告 */
            attachActivity.lifecycleScope.launchWhenResumed {
                delay(100)
                // With a cached ad, it is shown at once and a request is issued to refill the
                // cache for the next window.
                if (AdCache.get(AdPosition.NativeAd) != null) {
                    show("wifi_connection_home_native", AdPosition.NativeAd, attachActivity, null, requireView().findViewById<FrameLayout>(R.id.include_ad_layout)) {
                        // Each successful show stamps the time and starts a new window.
                        lastShowTime = System.currentTimeMillis()
                    }
                    request(AdPosition.NativeAd)
                } else {
                    // With no cached ad, the coroutine waits for the request job (skipped if
                    // request returns null). It shows the ad only if the fragment is still
                    // resumed, since the join can outlast the resume.
                    request(AdPosition.NativeAd)?.join()
                    if (isResumed) {
                        show("wifi_connection_home_native", AdPosition.NativeAd, attachActivity, null, requireView().findViewById<FrameLayout>(R.id.include_ad_layout)) {
                            lastShowTime = System.currentTimeMillis()
                        }
                        request(AdPosition.NativeAd)
                    }
                }
            }
        } else {
            /* 提前预加载下一次广告 */
            if (AdCache.get(AdPosition.NativeAd) == null) {
                request(AdPosition.NativeAd)
            }
        }
    }

    /**
     * Both network tiles check connectivity first, then show an interstitial. Its callback opens
     * the loading screen only if the app is in the foreground, and always requests the next
     * interstitial.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_network_information_background -> {
                firebaseAnalytics.logEvent("data_v_1", bundleOf())
                logEvent(AdPosition.NativeAd, "data_v_1 首页点击NetworkInformation入口按钮")
                if (NetworkUtils.checkNetworkAvailable().not()) {
                    toast("Please open the network first")
                    return
                }
                show("network_info_icon_interstitial", AdPosition.InterstitialAd, attachActivity, {
                    if (globalApp.isBackground.not()) {
                        this.startActivity(Intent(attachActivity, NetworkInformationLoadingActivity::class.java))
                    }
                    request(AdPosition.InterstitialAd)

                })
            }
            R.id.view_network_test_background -> {
                firebaseAnalytics.logEvent("data_v2", bundleOf())
                logEvent(AdPosition.InterstitialAd, "data_v2 首页点击NetworkTest入口按钮")
                if (NetworkUtils.checkNetworkAvailable().not()) {
                    toast("Please open the network first")
                    return
                }
                show("network_test_icon_interstitial", AdPosition.InterstitialAd, attachActivity, {
                    if (globalApp.isBackground.not()) {
                        this.startActivity(Intent(attachActivity, NetworkTestLoadingActivity::class.java))
                    }
                    request(AdPosition.InterstitialAd)
                })
            }
            // Goes straight to the VPN screen with no ad or connectivity check.
            R.id.view_vpn_background -> {
                firebaseAnalytics.logEvent("find_ten_2", bundleOf())
                logEvent(mPageName, "find_ten_2 VPN功能点击")
                (attachActivity as MainActivity).gotoVPNFragment()
            }
        }
    }

    /**
     * Keeps the last tapped network so openInputPasswordDialog can resume the flow after the
     * overlay settings screen returns.
     */
    private var waitingConnectionEntity: WifiEntity? = null
    private fun clickCallback(wifiEntity: WifiEntity) {
        this.waitingConnectionEntity = wifiEntity
        firebaseAnalytics.logEvent("data_v3", bundleOf())
        logEvent(mPageName, "data_v3 首页点击wifi列表")
        (attachActivity as? MainActivity)?.notNeedGotoSplash = true
        XXPermissions.with(this)
            .permission(Permission.WRITE_SETTINGS)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    (attachActivity as? MainActivity)?.notNeedGotoSplash = false
                    checkPermissionAndShowDialog(wifiEntity)
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    super.onDenied(permissions, doNotAskAgain)
                    (attachActivity as? MainActivity)?.notNeedGotoSplash = false
                }

            })
    }

    private fun checkPermissionAndShowDialog(wifiEntity: WifiEntity) {
        val wifiManager = NetworkUtils.wifiManager
        // When Wi-Fi is off, turning it on is attempted. A false return from setWifiEnabled ends
        // the flow with a toast, and no dialog opens.
        if (wifiManager.isWifiEnabled.not()) {
            if (wifiManager.setWifiEnabled(true).not()) {
                toast("Please turn on Wifi")
                return
            }
        }


        // The overlay check runs before the password dialog and returns early. A later
        // openInputPasswordDialog call re-enters this method and checks again, so the dialog opens
        // only once the permission holds.
        if (checkRequestFloatWindowPermission()) {
            AndroidVersionQPromptDialog(this.attachActivity, confirmCallback = {
                (attachActivity as? MainActivity)?.notNeedGotoSplash = true
                requestFloatPermission()
            }).showPopupWindow()
            return
        }

        // NetworkUtils::connectWifi is handed to the dialog as the action that performs the
        // connection.
        WifiConnectionInputPasswordDialog(attachActivity, wifiEntity, NetworkUtils::connectWifi).showPopupWindow()
    }

    @SuppressLint("NewApi")
    private fun checkRequestFloatWindowPermission(): Boolean {
        // Returns true only on API 29 and above when overlay permission is missing; below Q it is
        // always false. The Q guard also covers canDrawOverlays, which needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Settings.canDrawOverlays(this.attachActivity).not()) {
            return true
        }
        return false
    }

    private fun requestFloatPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The "package:" URI opens the overlay settings page for this app.
        intent.data = Uri.parse("package:" + attachActivity.packageName)
        // REQUEST_FLOAT identifies the overlay settings result for the hosting activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Started from the activity, so the result is delivered to MainActivity, not to this
        // fragment.
        attachActivity.startActivityForResult(intent, MainActivity.REQUEST_FLOAT)
    }

    fun openInputPasswordDialog() {
        waitingConnectionEntity?.let {
            checkPermissionAndShowDialog(it)
        }
    }

    fun onWifiConnectChanged(isSuccessful: Boolean, connectionWifiEntity: WifiEntity?) {
        lifecycleScope.launchWhenResumed {
            delay(100)
            // The fragment may have been detached or removed during the delay; returning avoids
            // requireView on a missing view.
            if (isAdded.not() || isRemoving || isDetached) {
                return@launchWhenResumed
            }

            // The name falls back to an empty string when no entity is given on success.
            if (isSuccessful) {
                requireView().findViewById<TextView>(R.id.tv_wifi_connection_state)?.text = "WiFI Connected Successful"
                requireView().findViewById<TextView>(R.id.tv_wifi_connection_name)?.text = connectionWifiEntity?.ssid ?: ""
            } else {
                requireView().findViewById<TextView>(R.id.tv_wifi_connection_state)?.text = "WiFi Not Connected"
                requireView().findViewById<TextView>(R.id.tv_wifi_connection_name)?.text = "no connection wifi"
            }
        }
    }


    fun updateWifiList(dataList: List<WifiEntity>) {
        lifecycleScope.launchWhenResumed {
            delay(100)
            if (isAdded.not() || isRemoving || isDetached) {
                return@launchWhenResumed
            }

            // A refresh in progress has its spinner stopped. Otherwise this is treated as the
            // first delivery and pull-to-refresh is enabled. Example: initial load with
            // isRefreshing=false enables the control; a later pull sets isRefreshing=true and the
            // next call clears it.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh)?.isRefreshing == true) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh)?.isRefreshing = false
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh)?.isEnabled = true
            }

            // The list swap waits a further 250 ms after the spinner change. The adapter's list is
            // replaced in place, and the loading bar is hidden on every delivery.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh)?.postDelayed({
                wifiListAdapter.data.clear()
                wifiListAdapter.data.addAll(dataList)
                requireView().findViewById<ProgressBar>(R.id.pb_loading_view)?.visibility = View.GONE
                // An empty result hides the RecyclerView and shows the empty view. A non-empty one
                // does the opposite, so exactly one of them is visible.
                if (dataList.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.tv_empty_view)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_wifi)?.visibility = View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_wifi)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.tv_empty_view)?.visibility = View.GONE
                }
                // Jumps back to the top so the newly delivered first entry is in view before the
                // full rebind.
                requireView().findViewById<RecyclerView>(R.id.rv_wifi)?.scrollToPosition(0)
                wifiListAdapter.notifyDataSetChanged()
            }, 250)

        }
    }

    companion object {

        var wifiConnecting: Boolean = false

        var connectingDialog: WifiConnectingDialog? = null
        var hasConnectResult: Boolean = false
        /**
         * It starts at 0, so the first check always passes: any current epoch time minus 0 is far
         * above 10500. Being in the companion object, the window survives fragment recreation
         * within the process.
         */
        private var lastShowTime = 0L
    }
}
