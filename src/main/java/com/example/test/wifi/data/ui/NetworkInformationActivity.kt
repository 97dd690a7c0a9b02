/*
 * Shows Wi-Fi details and a live download speed test, with a native ad below them. After the
 * screen resumes, onCreate waits 600 ms so the speed RecyclerView has a measured width. It then
 * attaches the decorations and adapters, fills the information rows and starts a SpeedTestSocket
 * download on the IO dispatcher. Each progress callback from the library converts the rate to KB/s
 * and corrects it through NetworkSpeedCorrectUtils, then posts to the main thread to highlight a
 * speed band and update the MB/s row and the KB/s label. onResume logs analytics and shows or
 * preloads the ad based on BaseActivity's background flags, and onDestroy detaches from and stops
 * the download.
 */
package com.example.test.wifi.data.ui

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
import com.example.test.wifi.data.adapter.WifiInformationKeyValueAdapter
import com.example.test.wifi.data.adapter.WifiInformationSpeedAdapter
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.pageBackHandlePoint
import com.example.test.wifi.data.util.NetworkSpeedCorrectUtils
import com.example.test.wifi.data.util.NetworkUtils
import com.example.test.wifi.data.widget.WifiInformationKeyValueItemDecoration
import com.example.test.wifi.data.widget.WifiInformationSpeedItemDecoration
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkInformationActivity : BaseActivity(), View.OnClickListener,
    ISpeedTestListener {

    companion object {
        /**
         * Time in epoch milliseconds of the last native ad shown by this screen. Being in the
         * companion, it is shared by every instance, so a reopened screen within 10.5 s of the
         * last show does not show the ad again.
         */
        var lastShowTime: Long = 0L
    }

    //记录最大速度
    private var maxSpeed = 0f
    /**
     * Assigned only inside the delayed block in onCreate, using the measured width of the speed
     * list.
     */
    private lateinit var speedItemDecoration: WifiInformationSpeedItemDecoration
    /**
     * Keeps its own state across progress callbacks, and fillSpeedArr returns the corrected value
     * that is stored in maxSpeed.
     */
    private val networkSpeedCorrectUtils = NetworkSpeedCorrectUtils()
    /**
     * Null until testNetworkSpeed runs; it is kept so that onDestroy can detach from the download
     * and stop it.
     */
    private var speedTestSocket: SpeedTestSocket? = null

    private val speedAdapter by lazy { WifiInformationSpeedAdapter() }
    private val informationAdapter by lazy { WifiInformationKeyValueAdapter() }
    private val speedUrl by lazy { "https://images.apple.com/v/imac-with-retina/a/images/overview/5k_image.jpg" }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_information)
        UltimateBarX.addStatusBarTopPadding(findViewById(R.id.title_bar))
        findViewById<TextView>(R.id.tv_title).text = "Network Information"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        // Loading the information rows and starting the speed test come after the adapters are
        // attached, so the first updates reach lists that are already bound.
        lifecycleScope.launchWhenResumed {
            //对recyclerView进行初始化的时候，必须加个缓冲时间,否则无法正确获取宽高
            delay(600)
            speedItemDecoration = WifiInformationSpeedItemDecoration(
                findViewById<RecyclerView>(
                    R.id.rv_speed
                ).measuredWidth
            )
            findViewById<RecyclerView>(R.id.rv_speed).run {
                addItemDecoration(speedItemDecoration)
                adapter = speedAdapter
            }
            findViewById<RecyclerView>(R.id.rv_network_information).run {
                addItemDecoration(WifiInformationKeyValueItemDecoration())
                adapter = informationAdapter
            }

            //信息回显
            getNetworkInformation()
            //网络测速
            testNetworkSpeed()
        }
    }

    override fun onResume() {
        super.onResume()
        Firebase.analytics.logEvent("data_a1", bundleOf())
        logEvent(mPageName, "data_a1 NetworkInformation结果页")

        //初次进入:直接广告展示,前后台切换:根据loadind是否打开来广告展示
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
        lifecycleScope.launchWhenResumed {
            delay(500)
            // Within 10500 ms of the last show, the code only preloads an ad when the cache is
            // empty. For example, with a show at t and a resume at t+8000, nothing is shown.
            if (System.currentTimeMillis() - lastShowTime <= 10500) {
                if (AdCache.get(AdPosition.NativeAd) == null) {
                    request(AdPosition.NativeAd)

                }
            } else {
                val job = if (AdCache.get(AdPosition.NativeAd) == null) {
                    request(AdPosition.NativeAd)
                } else {
                    null
                }

                // Waits for the pending request, if there is one, so that show runs after loading
                // has finished.
                job?.join()
                show(
                    "network_info_result_native",
                    AdPosition.NativeAd,
                    self,
                    null,
                    findViewById<FrameLayout>(R.id.include_ad_layout)
                ) {
                    lastShowTime = System.currentTimeMillis()
                }
                // Requests another native ad after show is called, so the next entry to the screen
                // can use it.
                request(AdPosition.NativeAd)
            }
        }
    }


    private fun getNetworkInformation() {
        lifecycleScope.launchWhenResumed {
            informationAdapter.data.run {
                // Rows 0 to 3 are written by index, so the adapter's data must already hold at
                // least four pairs. Row 1 is left blank until onProgress fills in the speed.
                this[0].second = NetworkUtils.getSsid()
                this[1].second = ""
                this[2].second = NetworkUtils.getLocalIpAddress()
                this[3].second = NetworkUtils.getMacAddress() ?: ""
            }
            informationAdapter.notifyDataSetChanged()
        }
    }

    //网络测速
    private fun testNetworkSpeed() {
        //协程作用域，绑定activity生命周期，activity销毁时，会取消协程
        // Dispatchers.IO 表示协程调度器应该使用一个用于执行 IO 密集型任务的线程
        lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.IO) {
                SpeedTestSocket().also { speedTestSocket = it }.run {
                    addSpeedTestListener(this@NetworkInformationActivity)
                    startDownload(speedUrl, 5)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Taps that canSingleClick rejects, such as quick repeats, are ignored.
        if (!v.canSingleClick) return
        pageBackHandlePoint("network_info_result_back_interstitial")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still running is stopped and no longer reports to this screen.
        speedTestSocket?.run {
            removeSpeedTestListener(this@NetworkInformationActivity)
            forceStopTask()
        }
    }

    override fun onBackPressed() {
        pageBackHandlePoint("network_info_result_back_interstitial")
        super.onBackPressed()
    }


    /**
     * Nothing happens on completion, so the last progress values stay on screen.
     */
    override fun onCompletion(report: SpeedTestReport?) {}

    /**
     * 当前网速回调
     *
     * @param percent
     * @param report : model [SpeedTestReport]
     */
    override fun onProgress(percent: Float, report: SpeedTestReport?) {

        // Dividing bits per second by 8192 (8 bits per byte times 1024) gives KB/s. For example,
        // 2,457,600 bit/s becomes 300.00, which falls in band 1. A null report counts as 0.
        val speed = (report?.transferRateBit ?: BigDecimal(0)).divide(BigDecimal(8192))
            .setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
        // 矫正后的速度
        maxSpeed = networkSpeedCorrectUtils.fillSpeedArr(speed)
        //更新ui
        lifecycleScope.launch(Dispatchers.Main) {
            // Bands by KB/s pick the highlighted speed slot 0 to 3; each band starts at its lower
            // edge, so exactly 300, 1024 or 2048 falls in the higher band.
            if (maxSpeed < 300) {
                // A negative corrected speed matches none of the bands and leaves the selection
                // unchanged.
                if (maxSpeed >= 0f) {
                    speedItemDecoration.updateSelectedPosition(0)
                    speedAdapter.updatePosition(0)
                }
            } else if (maxSpeed >= 300 && maxSpeed < 1024) {
                speedItemDecoration.updateSelectedPosition(1)
                speedAdapter.updatePosition(1)
            } else if (maxSpeed >= 1024 && maxSpeed < 2048) {
                speedItemDecoration.updateSelectedPosition(2)
                speedAdapter.updatePosition(2)
            } else if (maxSpeed >= 2048) {
                speedItemDecoration.updateSelectedPosition(3)
                speedAdapter.updatePosition(3)
            }
            // The row shows the speed in MB/s with two decimals. For example, 1536 KB/s becomes
            // "1.50MB/S".
            informationAdapter.data[1].second = "${String.format("%.2f", maxSpeed / 1024)}MB/S"
            informationAdapter.notifyItemChanged(1)
            // The label shows maxSpeed as a raw float in KB/s, without the two-decimal formatting
            // used in the row.
            findViewById<TextView>(R.id.tv_speed).text = "Network Speed：".plus("$maxSpeed").plus("KB/s")
        }
    }

    /**
     * Errors are only logged under this page's name. The UI keeps its last values.
     */
    override fun onError(error: SpeedTestError?, errorMessage: String?) {
        logEvent(mPageName, errorMessage.toString())
    }


}
