/*
 * Runs a network test screen: once the screen is resumed it sets up a video-quality list, then
 * runs a timed download and a ping at the same time. Download progress reaches onProgress, which
 * converts the rate, passes it through NetworkSpeedCorrectUtils and maps the returned value to one
 * of four quality tiers. That tier drives the list adapter, its item decoration and a prompt text.
 * The ping result is adjusted and shown together with two delays derived from it. Each resume logs
 * an analytics event and either shows or preloads a native ad, limited by a last-show time shared
 * across instances.
 */
package com.example.test.wifi.data.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.adapter.NetworkTestQualityAdapter
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.pageBackHandlePoint
import com.example.test.wifi.data.ext.ping
import com.example.test.wifi.data.util.NetworkSpeedCorrectUtils
import com.example.test.wifi.data.widget.NetworkTestVideoQualityItemDecoration
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import java.math.BigDecimal
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkTestActivity : BaseActivity(), View.OnClickListener, ISpeedTestListener {

    /**
     * Holds the value last returned by networkSpeedCorrectUtils. The quality tier is chosen from
     * this value, not from the raw sample.
     */
    private var maxSpeed: Float = 0F
    private val networkSpeedCorrectUtils = NetworkSpeedCorrectUtils()
    /**
     * Kept so onDestroy can detach this listener and stop a download that is still running.
     */
    private var speedTestSocket: SpeedTestSocket? = null
    private lateinit var itemDecoration: NetworkTestVideoQualityItemDecoration
    private val pingHost = "www.bing.com"
    private val adapter: NetworkTestQualityAdapter by lazy {
        NetworkTestQualityAdapter()
    }

    /**
     * Filled by String.format with the tier label chosen in onProgress.
     */
    private val maxQualityTemplate = "According to your speed,We recommend %s videos"

    private val speedUrl: String by lazy {
        "https://images.apple.com/v/imac-with-retina/a/images/overview/5k_image.jpg"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_test)
        //添加状态栏顶部的padding值
        UltimateBarX.addStatusBarTopPadding(findViewById(R.id.title_bar))
        findViewById<TextView>(R.id.tv_title).text = "Network Test"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        lifecycleScope.launchWhenResumed {
            // The decoration is built from the list's measuredWidth, so it runs after the delay.
            // It must be assigned before testNetworkSpeed starts, because onProgress uses the
            // lateinit itemDecoration.
            delay(600)
            itemDecoration = NetworkTestVideoQualityItemDecoration(
                findViewById<RecyclerView>(R.id.rv_network_test).measuredWidth
            )
            findViewById<RecyclerView>(R.id.rv_network_test).addItemDecoration(itemDecoration)
            findViewById<RecyclerView>(R.id.rv_network_test).adapter = adapter
            // 测速: each part moves its own blocking work to IO, so pingAWebSite sets its views
            // on the main thread.
            coroutineScope {
                launch {
                    testNetworkSpeed()
                }
                launch {
                    pingAWebSite()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 上报页面埋点
        Firebase.analytics.logEvent("data_a3", bundleOf())
        logEvent(mPageName, "data_a3 NetworkTest结果页")
        // 从后台返回时先处理加载页，再展示广告
        if (isBackground) {
            if (isShownLoading) {
                isBackground = false
                isShownLoading = false
                showVPNPromptDialog()
                showAdAndLoadCacheAd()
            } else isShownLoading = true
        } else {
            showAdAndLoadCacheAd()
        }
    }

    private fun showAdAndLoadCacheAd() {
        lifecycleScope.launchWhenResumed {
            delay(500)
            // If an ad was shown within the last 10500 ms, the cache is only refilled when it is
            // empty. Otherwise an ad is loaded if needed, shown, and then a new one is requested
            // for the next visit.
            if ((System.currentTimeMillis() - lastShowTime) <= 10500) {
                if (AdCache[AdPosition.NativeAd] == null) {
                    request(AdPosition.NativeAd)
                }
            } else {
                if (AdCache[AdPosition.NativeAd] == null) {
                    // join waits for the load to finish so that show finds an ad in the cache.
                    request(AdPosition.NativeAd)?.join()
                }
                show(
                    "network_test_result_native",
                    AdPosition.NativeAd,
                    self,
                    null,
                    findViewById<FrameLayout>(R.id.include_ad_layout),
                ) { lastShowTime = System.currentTimeMillis() }

                request(AdPosition.NativeAd)
            }
        }
    }

    private suspend fun testNetworkSpeed() {
        withContext(Dispatchers.IO) {
            SpeedTestSocket().also { speedTestSocket = it }.run {
                addSpeedTestListener(this@NetworkTestActivity)
                // Results come back through the ISpeedTestListener callbacks on this activity
                // rather than as a return value.
                startDownload(speedUrl, 5)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private suspend fun pingAWebSite() {
        var ping = withContext(Dispatchers.IO) {
            ping(pingHost)
        }
        // Worked examples: 350 becomes 350 / 10 + 10 = 45. A value of 0 or below becomes 20. 150
        // is left by the first step and then set to 20 by the check below. 1500 becomes 160 and is
        // then also set to 20.
        if (ping > 200) {
            ping = ping / 10.0f + 10
        } else if (ping <= 0) {
            ping = 20F
        }
        if (ping > 100) {
            ping = 20F
        }
        val random = Random()
        // The total game delay is ping plus 2 to 6. The community delay adds another 3 to 12 on
        // top of that.
        val totalGameNetwork = ping + random.nextInt(5) + 2
        val communityNetworkDelay = totalGameNetwork + random.nextInt(10) + 3

        findViewById<TextView>(R.id.tv_router_ping).text = "$ping" + "ms"
        findViewById<TextView>(R.id.tv_total_game_ping).text = "$totalGameNetwork" + "ms"
        findViewById<TextView>(R.id.tv_community_network_ping).text =
            "$communityNetworkDelay" + "ms"
    }


    override fun onClick(v: View) {
        // Repeated taps that canSingleClick rejects are ignored.
        if (!v.canSingleClick) return

        pageBackHandlePoint("network_test_result_back_interstitial")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still running is stopped and no longer reports to this screen.
        speedTestSocket?.run {
            removeSpeedTestListener(this@NetworkTestActivity)
            forceStopTask()
        }
    }

    override fun onBackPressed() {
        pageBackHandlePoint("network_test_result_back_interstitial")
        super.onBackPressed()
    }

    override fun onCompletion(report: SpeedTestReport?) {

    }

    override fun onProgress(percent: Float, report: SpeedTestReport?) {
        val transferRateBit = report?.transferRateBit
        // Dividing bits per second by 8192 (8 × 1024) and rounding half-up to two places gives,
        // for example, 4,194,304 → 512.00. A null report counts as 0.
        val speedByte: Float = (transferRateBit ?: 0.toBigDecimal())
            .divide(BigDecimal(8192)).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            ).toFloat()

        maxSpeed = networkSpeedCorrectUtils.fillSpeedArr(speedByte)
        // Views are only touched inside this coroutine on the main dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            var videoQuality = "360P"
            // Tiers by maxSpeed: under 300 is 360P (position 0), 300 to 1023 is 720P, 1024 to 2047
            // is 1080P, and 2048 and up is 4K. A return of 512 selects position 1, 720P. A
            // negative value matches no branch, so no position is updated and the prompt still
            // reads 360P.
            if (maxSpeed < 300 && maxSpeed >= 0) {
                videoQuality = "360P"
                itemDecoration.updateSelectedPosition(0)
                adapter.updateMaxVideoQualityPosition(0)
            } else if (maxSpeed >= 300 && maxSpeed < 1024) {
                itemDecoration.updateSelectedPosition(1)
                adapter.updateMaxVideoQualityPosition(1)
                videoQuality = "720P"
            } else if (maxSpeed >= 1024 && maxSpeed < 2048) {
                itemDecoration.updateSelectedPosition(2)
                adapter.updateMaxVideoQualityPosition(2)
                videoQuality = "1080P"
            } else if (maxSpeed >= 2048) {
                itemDecoration.updateSelectedPosition(3)
                adapter.updateMaxVideoQualityPosition(3)
                videoQuality = "4K"
            }
            findViewById<TextView>(R.id.tv_video_quality_prompt).text =
                String.format(
                    maxQualityTemplate,
                    videoQuality
                )
        }
    }

    override fun onError(error: SpeedTestError?, message: String?) {
        // Errors are only logged under this page's name. The tier last shown is left unchanged.
        logEvent(mPageName, message.toString())
    }

    companion object {
        /**
         * Time in milliseconds of the last native ad shown here. It stays 0 until the first show,
         * so the first call always shows an ad.
         */
        var lastShowTime: Long = 0L
    }
}
