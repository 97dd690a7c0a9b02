/*
 * Shows the outcome of a Wi-Fi connection attempt passed in through the "result" and "ssid"
 * extras, and logs a success or failure analytics event. It routes taps on back, retry and three
 * cards. Back, retry, the VPN card and system back all finish with RESULT_OK. The network info and
 * speed test cards first require a network, then show an interstitial whose close callback opens
 * the next loading screen. On resume a native ad is shown into include_ad_layout, throttled
 * through the shared lastShowTime.
 */
package com.example.test.wifi.data.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.ext.pageBackHandlePoint
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.toast
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.util.NetworkUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import kotlinx.coroutines.delay

class WifiConnectionResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once on first use; a missing extra gives false, so the failure image, text and "Try
     * again" label are shown.
     */
    private val connectionResult: Boolean by lazy {
        intent.getBooleanExtra("result", false)
    }

    companion object{
        /**
         * Shared by every instance of this activity, so the native ad gap holds across reopenings;
         * starting at 0 makes the first check always show.
         */
        var lastShowTime = 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_connection_result)

        UltimateBarX.addStatusBarTopPadding(findViewById(R.id.title_bar))
        findViewById<TextView>(R.id.tv_title).text = "Result"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_back_btn).setOnClickListener(this)
        findViewById<View>(R.id.view_network_information_background).setOnClickListener(this)
        findViewById<View>(R.id.view_network_test_background).setOnClickListener(this)
        findViewById<View>(R.id.view_vpn_background).setOnClickListener(this)

        // getStringExtra returns null when "ssid" was not passed.
        findViewById<TextView>(R.id.tv_wifi_connection_name).text = intent.getStringExtra("ssid")

        if (connectionResult) {
            Firebase.analytics.logEvent("data_o2", bundleOf())
            logEvent(mPageName, "data_o2 连接成功页面")
            findViewById<ImageView>(R.id.iv_wifi_connection_result).setImageResource(R.mipmap.ic_wifi_connection_result_successful)
            findViewById<TextView>(R.id.tv_wifi_connection_result).text = "Link Successfully"
            toast("The connection is successful. You can measure the network speed！")
        } else {
            Firebase.analytics.logEvent("data_o3", bundleOf())
            logEvent(mPageName, "data_o3 连接失败页面")
            findViewById<ImageView>(R.id.iv_wifi_connection_result).setImageResource(R.mipmap.ic_wifi_connection_result_failure)
            findViewById<TextView>(R.id.tv_wifi_connection_result).text = "Link Failed"
            // Only the label changes; a tap still goes through the tv_back_btn branch, which adds
            // "tryAgain".
            findViewById<TextView>(R.id.tv_back_btn).text = "Try again"
        }
    }

    override fun onClick(v: View) {
        // Taps rejected by canSingleClick are dropped before any logging, result or navigation.
        if (!v.canSingleClick) {
            return
        }
        when (v.id) {
            R.id.iv_back -> {
                firebaseAnalytics.logEvent("data_p_5", bundleOf())
                logEvent(mPageName, "data_p_5 test loading 返回首页")
                val intent = Intent()
                // The caller gets the connection outcome back along with RESULT_OK.
                intent.putExtra("connectionResult", connectionResult)
                setResult(Activity.RESULT_OK, intent)
                pageBackHandlePoint("wifi_connection_result_back_interstitial")
                finish()
            }

            R.id.tv_back_btn -> {
                firebaseAnalytics.logEvent("data_p_5", bundleOf())
                logEvent(mPageName, "data_p_5 test loading 返回首页")
                val intent = Intent()
                intent.putExtra("connectionResult", connectionResult)
                // This is the only branch that sets "tryAgain", which tells the caller the retry
                // button was used rather than back.
                intent.putExtra("tryAgain", true)
                setResult(Activity.RESULT_OK, intent)
                pageBackHandlePoint("wifi_connection_result_back_interstitial")
                finish()
            }

            R.id.view_network_information_background -> { //网络信息卡片
                // Each card checks connectivity first and stays on this screen with a toast when
                // offline.
                if (!NetworkUtils.checkNetworkAvailable()) {
                    toast("Please open the network first")
                    return
                }
                show(
                    "network_info_icon_interstitial",
                    AdPosition.InterstitialAd,
                    self,
                    closeBlock = {
                        if (!globalApp.isBackground) {
                            startActivity(
                                Intent(
                                    self,
                                    NetworkInformationLoadingActivity::class.java
                                )
                            )
                        }
                        request(AdPosition.InterstitialAd)
                    }
                )
            }

            R.id.view_network_test_background -> { //网络测速卡片
                if (!NetworkUtils.checkNetworkAvailable()) {
                    toast("Please open the network first")
                    return
                }
                show(
                    "network_test_icon_interstitial",
                    AdPosition.InterstitialAd,
                    self,
                    closeBlock = {
                        if (!globalApp.isBackground) {
                            startActivity(
                                Intent(
                                    self,
                                    NetworkTestLoadingActivity::class.java
                                )
                            )
                        }
                        request(AdPosition.InterstitialAd)
                    }
                )
            }

            R.id.view_vpn_background -> { //VPN卡片
                if (!NetworkUtils.checkNetworkAvailable()) {
                    toast("Please open the network first")
                    return
                }
                // Unlike back and retry, no data intent is attached, so the caller receives
                // RESULT_OK without "connectionResult".
                setResult(Activity.RESULT_OK)
                pageBackHandlePoint("wifi_connection_result_back_interstitial")
                finish()
            }

            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While isBackground is set, the first resume only sets isShownLoading and shows nothing.
        // The next resume clears both flags, shows the VPN prompt and then the ad.
        if (isBackground) {
            if (isShownLoading) {
                isBackground = false
                isShownLoading = false
                showVPNPromptDialog()
                showAdAndLoadCacheAd()
            } else {
                isShownLoading = true
            }
        } else {
            showAdAndLoadCacheAd()
        }
    }


    private fun showAdAndLoadCacheAd() {
        // The block suspends whenever the activity is not resumed; the 500 ms delay postpones the
        // ad check after each resume.
        lifecycleScope.launchWhenResumed {
            delay(500)
            val currentTimeMillis = System.currentTimeMillis()
            // Example: an ad shown at t=0 and a resume at t=8000 gives a gap of 8000 ≤ 10500, so
            // the ad is only preloaded. A resume at t=12000 shows it.
            if (currentTimeMillis - lastShowTime <= 10500) {
                if (AdCache.get(AdPosition.NativeAd) == null) {
                    request(AdPosition.NativeAd)
                }
            } else {
                if (AdCache.get(AdPosition.NativeAd) == null) {
                    // With an empty cache, the code waits for the request job to finish before
                    // showing; if request returns null, it shows without waiting.
                    request(AdPosition.NativeAd)?.join()
                }
                show(
                    "wifi_connection_result_native",
                    AdPosition.NativeAd,
                    self,
                    null,
                    findViewById<FrameLayout>(R.id.include_ad_layout)
                ) {
                    // The throttle timestamp is set only in this callback, not when show is
                    // called.
                    lastShowTime = System.currentTimeMillis()
                }
                // Requests a fresh native ad after showing, so the next eligible resume can use
                // the cache.
                request(AdPosition.NativeAd)
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("connectionResult", connectionResult)
        setResult(Activity.RESULT_OK, intent)
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives "connectionResult" just as with the back icon.
        pageBackHandlePoint("wifi_connection_result_back_interstitial")
        super.onBackPressed()
    }
}
