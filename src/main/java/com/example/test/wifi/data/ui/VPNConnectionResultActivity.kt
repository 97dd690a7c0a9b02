/*
 * Shows the result of a VPN connect or disconnect, taken from the "connectionResult" and "server"
 * extras of the launching intent, and logs a matching analytics event. Back and system back both
 * report the same interstitial point before closing. Both network-tool entries first check
 * connectivity, then show an interstitial, and open their screen only from the ad-closed callback.
 * Each resume ends in showAdAndLoadCacheAd, which displays or just preloads the native ad. The
 * choice depends on a timestamp kept in the companion, so it is shared by every instance of this
 * page.
 */
package com.example.test.wifi.data.ui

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
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.isReferTrue
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.pageBackHandlePoint
import com.example.test.wifi.data.ext.toast
import com.example.test.wifi.data.util.NetworkUtils
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX

import kotlinx.coroutines.delay

/**
 * 连接结果页
 */
class VPNConnectionResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * lastShowTime stays 0 until the first native ad has finished showing, so the first page that
     * resumes always passes the 10.5 s gap check.
     */
    companion object {
        /** 原生广告展示完毕时的时间毫秒 */
        private var lastShowTime = 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn_connection_result)
        UltimateBarX.addStatusBarTopPadding(findViewById<View>(R.id.title_bar))

        findViewById<TextView>(R.id.tv_title).text = "Result"

        // The sub-module block is shown only when isReferTrue() returns true; the other three VPN
        // widgets are always hidden here.
        findViewById<View>(R.id.include_sub_modules).visibility = if (isReferTrue()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_vpn_background).visibility = View.GONE
        findViewById<TextView>(R.id.tv_vpn_text).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_vpn_image).visibility = View.GONE

        val isSuccess = intent.getBooleanExtra("connectionResult", false)
        // The unchecked cast means callers must put a VPNServerEntity under "server". The country
        // is then shown in both branches.
        val server = intent.getSerializableExtra("server") as VPNServerEntity
        if (isSuccess) {
            // 连接成功数
            firebaseAnalytics.logEvent("find_six_5", bundleOf())
            logEvent(mPageName, "find_six_5 连接成功弹出结果页")

            findViewById<ImageView>(R.id.iv_vpn_connection_state).setImageResource(R.mipmap.ic_vpn_connection_successful)
            findViewById<TextView>(R.id.tv_vpn_connection_state).text = "Successful Connection"
            findViewById<TextView>(R.id.tv_vpn_server_country).text = server.country
        } else {
            // 断开成功数
            firebaseAnalytics.logEvent("find_six_6", bundleOf())
            logEvent(mPageName, "find_six_6 断开成功弹出结果页")
            // A false result is shown as a successful disconnection with the failure icon, not as
            // a failed connection.
            findViewById<ImageView>(R.id.iv_vpn_connection_state).setImageResource(R.mipmap.ic_vpn_connection_failure)
            findViewById<TextView>(R.id.tv_vpn_connection_state).text = "Successful Disconnection"
            findViewById<TextView>(R.id.tv_vpn_server_country).text = server.country
        }


        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.view_network_information_background).setOnClickListener(this)
        findViewById<View>(R.id.view_network_test_background).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        // Clicks that canSingleClick rejects are dropped, and so are null views.
        if (!v.canSingleClick) return
        when (v.id) {
            R.id.iv_back -> {
                pageBackHandlePoint("vpn_connection_result_back_interstitial")
                finish()
            }

            R.id.view_network_information_background -> {
                if (!NetworkUtils.checkNetworkAvailable()) {
                    toast("Please open the network first")
                } else {
                    // The next screen is opened only from the ad-closed callback, so the user sees
                    // it only after the interstitial is dismissed.
                    show("network_info_icon_interstitial", AdPosition.InterstitialAd, self, {
                        // 广告关闭时回调
                        if (!globalApp.isBackground) {
                            startActivity(Intent(self, NetworkInformationLoadingActivity::class.java))
                        }
                        // A new interstitial is requested after every close, even if the app was
                        // in the background and no screen was started.
                        request(AdPosition.InterstitialAd)
                    })
                }
            }

            R.id.view_network_test_background -> {
                if (!NetworkUtils.checkNetworkAvailable()) {
                    toast("Please open the network first")
                } else {
                    show("network_test_icon_interstitial", AdPosition.InterstitialAd, self, {
                        // 广告关闭时回调
                        if (!globalApp.isBackground) {
                            startActivity(Intent(self, NetworkTestLoadingActivity::class.java))
                        }
                        request(AdPosition.InterstitialAd)
                    })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When returning from the background, the first resume only sets isShownLoading. The
        // resume after that clears both flags, shows the VPN prompt and then the native ad, so the
        // ad step is skipped on that first resume.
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
        // The block is suspended while the activity is not resumed. The 500 ms delay is therefore
        // counted only while the page is visible.
        lifecycleScope.launchWhenResumed {
            delay(500)

            // The gap is measured from when the last ad finished, not from when it was requested.
            // For example, if it finished at t and this check runs at t+6000, 6000 ≤ 10500, so the
            // code only preloads.
            if (System.currentTimeMillis() - lastShowTime <= 10_500) {
                // 距上次展示不足间隔时只预加载
                if (AdCache[AdPosition.NativeAd] == null) {
                    request(AdPosition.NativeAd)
                }

            } else {
                if (AdCache[AdPosition.NativeAd] == null) {
                    // With an empty cache the code waits for the returned request to finish before
                    // calling show, so show has an ad to use.
                    request(AdPosition.NativeAd)?.join()
                }
                show("vpn_connection_result_native", AdPosition.NativeAd, self, null, findViewById<FrameLayout>(R.id.include_ad_layout), {
                    // 广告显示完毕时回调
                    lastShowTime = System.currentTimeMillis()
                })
                // The cache is refilled right after show, so the next eligible resume can skip the
                // wait above.
                request(AdPosition.NativeAd)
            }
        }
    }

    override fun onBackPressed() {
        pageBackHandlePoint("vpn_connection_result_back_interstitial")
        super.onBackPressed()
    }

}
