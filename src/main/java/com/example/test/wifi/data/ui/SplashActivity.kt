/*
 * Runs the launch screen: it draws a progress bar, preloads and shows ads, and can connect a
 * Shadowsocks VPN to a server picked by ping. onStart records the country and version, then calls
 * startLoading, which picks the hot or cold path and hands off to startAnimationAndLoadAd. That
 * method chains progress animations around the ad requests and ends in gotoNextActivity. VPN
 * results come in two ways: connectVPN's own timeout or ping failure, and the Connected state
 * pushed to update by VPNManager.observable. Both paths share gotoLoadingMutex and isGotoLoading,
 * so between them they start loading at most once.
 */
package com.example.test.wifi.data.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.annotation.IntDef
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.isScreenOn
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.ping
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.util.readVPNServerConfiguration
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Locale
import java.util.Observable
import java.util.Observer
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SplashActivity : BaseActivity(), ValueAnimator.AnimatorUpdateListener, Observer {

    /**
     * Coroutine that runs the animation and ad sequence; cancelJobs cancels it.
     */
    private var job: Job? = null

    /**
     * The only live progress animator. createAndStartAnimation replaces it, onPause and onResume
     * pause and resume it, and onAnimationUpdate copies its value into the bar.
     */
    private var progressValueAnimator: ValueAnimator? = null

    /**
     * Job started by prepareConnectVPN; onStop cancels it while the app is in the background, and
     * cancelJobs cancels it too.
     */
    private var connectVPNJob: Job? = null

    /**
     * Makes the check and set of isGotoLoading atomic between connectVPN's failure path and
     * update's Connected path, which can run close together.
     */
    private val gotoLoadingMutex: Mutex = Mutex(false)
    var isGotoLoading: Boolean = false

    /**
     * Epoch millis at the start of the last connect attempt, read by update to time the
     * connection.
     */
    var startConnectTime = 0L

    /**
     * Runs once resumed: it either asks for VPN permission, with the answer arriving in
     * onActivityResult, or connects unless loading has already started.
     */
    private fun prepareConnectVPN() {
        connectVPNJob = lifecycleScope.launchWhenResumed {
            //获取VPN权限申请状态
            if (isNeedApplyVPNPermission()) {
                //去申请VPN权限
                applyVPNPermission()
            } else {
                if (!isGotoLoading) {
                    connectVPN()
                }
            }
        }
    }

    /**
     * 连接VPN
     */
    private fun connectVPN() {
        lifecycleScope.launchWhenResumed {
            Firebase.analytics.logEvent("loa_two_2", bundleOf())
            logEvent(mPageName, "loa_two_2 触发连接操作（进入连接的方法）")

            // Declared outside the timeout block so it can be read afterwards; if the timeout hits
            // during the ping it stays false.
            var isPinged = false

            // Null when 9000 ms pass before the block ends, otherwise the elapsed millis, which
            // include the ping, the setup and the fixed 2500 ms delay.
            val spendTime: Long? =
                withTimeoutOrNull(9000L) {
                    //记录连接的开始时间
                    val startTime = System.currentTimeMillis()
                    startConnectTime = startTime

                    //去获取合适的网络
                    isPinged = withContext(Dispatchers.IO) {
                        // Pings on the IO dispatcher; pingServers sets VPNManager.targetServer
                        // before it returns true, and the profile below is built from that server.
                        pingServers(readVPNServerConfiguration())
                    }

                    //找到合适链接
                    if (isPinged) {
                        //清空旧的配置
                        ProfileManager.clear()

                        //设置一个新的配置
                        val server: VPNServerEntity = VPNManager.targetServer!!
                        val profile: Profile = VPNServerEntity.createProfile(server, self)
                        ProfileManager.updateProfile(profile)

                        // Stores the new profile id under "profileId" before switching to it.
                        DataStore.publicStore.putLong("profileId", profile.id)

                        //切换当前配置
                        Core.switchProfile(profile.id)

                        // The result of the connection is not awaited here; it comes back through
                        // update as a BaseService.State.
                        Core.startService()
                    }

                    // Pads the measured time. For example, a 3000 ms ping plus this 2500 ms gives
                    // 5500, under 9000, so a successful ping does not start loading here and
                    // leaves that to the Connected callback.
                    delay(2500L)

                    //返回计算的时长
                    System.currentTimeMillis() - startTime
                }

            // Falls back to loading when time ran out or no server answered. For example, a 7000
            // ms ping plus the 2500 ms delay passes 9000, so spendTime is null.
            if (spendTime == null || spendTime >= 9000L || !isPinged) {
                gotoLoadingMutex.withLock {
                    if (!isGotoLoading) {
                        isGotoLoading = true

                        //开启进入Loading页面的流程
                        startLoading()
                    }
                }
            }
        }
    }

    /**
     * The observer added here must be removed in onDestroy, or the Observable keeps a reference to
     * this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //注册VPN状态感知广播
        VPNManager.observable.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        //取消VPN状态感知广播
        VPNManager.observable.deleteObserver(this)

        //应用在后台且没有存活的自定义页面时停止VPN服务
        if (globalApp.isBackground && globalApp.getSelfDefinedActivityCount() == 0) {
            // Stops the VPN service only when the app is in the background and no custom activity
            // is still alive.
            Core.stopService()
        }
    }

    /**
     * Only BaseService.State.Connected is acted on; every other state and argument type is
     * ignored.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (arg is BaseService.State) {
            when (arg) {
                BaseService.State.Connected -> {
                    lifecycleScope.launchWhenResumed {
                        // Whole seconds since startConnectTime, rounded up. For example, 2300 ms
                        // gives 2.3, then 3, then "3".
                        val time =
                            ceil((System.currentTimeMillis() - startConnectTime) / 1000f).toInt()
                                .toString()
                        val host = VPNManager.targetServer?.host ?: ""

                        Firebase.analytics.logEvent("loa_two_3", bundleOf("wi" to host))
                        logEvent(mPageName, "loa_two_3 连接 vpn 成功（拉起通道） $host")

                        Firebase.analytics.logEvent("load_v_time", bundleOf("wi" to time))
                        logEvent(
                            mPageName,
                            "load_v_time 从开始连接到拉起通道用的时长 $time"
                        )

                        // Same guard as in connectVPN, so only one of the two paths starts
                        // loading.
                        gotoLoadingMutex.withLock {
                            if (!isGotoLoading) {
                                isGotoLoading = true

                                //开启加载页时长
                                startLoading()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * When permission is granted, this calls connectVPN directly, skipping the isGotoLoading check
     * in prepareConnectVPN. When it is refused, it sets the flag without the mutex.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            VPN_PERMISSION_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    firebaseAnalytics.logEvent("loa_six_4", bundleOf())
                    logEvent(mPageName, "loa_six_4 同意VPN的系统权限")

                    connectVPN()
                } else {
                    firebaseAnalytics.logEvent("loa_six_5", bundleOf())
                    logEvent(mPageName, "loa_six_5 不同意VPN的系统权限")
                    //没有同意权限的时候就在全局后台没有的情况下开始Loading时长
                    if (!globalApp.isBackground) {
                        isGotoLoading = true
                        startLoading()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The country is read from the default locale and saved only when no non-blank value is
        // stored, so the data_p_1 event fires once per install.
        var country = SavedData.instance.getString("country", "")
        if (country.isNullOrBlank()) {
            country = Locale.getDefault()?.country
            SavedData.instance.save("country", country)
            firebaseAnalytics.logEvent("data_p_1", bundleOf("country" to country))
            logEvent(mPageName, "data_p_1 country = $country 首次安装时国家属性打点")
        }

        //是否是新版本资源
        val versionName = "2.0.1"
        // Versions are compared as integers with the dots removed. A stored "1.9.8" gives 198 <
        // 201, so isNewVersion is true; a stored "2.0.1" gives false. When nothing is stored, the
        // flag is left untouched. The current version is then saved.
        var localVersionName: String? = SavedData.instance.getString("version", "")
        if (!localVersionName.isNullOrBlank()) {
            localVersionName = localVersionName.replace(".", "")
            globalApp.isNewVersion =
                localVersionName.toInt() < versionName.replace(".", "").toInt()
        }
        SavedData.instance.save("version", versionName)

        //开启Loading流程
        startLoading()
    }

    private fun startLoading() {
        //判断 App 的启动方式，launchMode 为 HOT 时走热启动的逻辑
        isBackground = isBackground || (intent.getIntExtra("launchMode", LaunchMode.COLD) == LaunchMode.HOT)

        // A hot start is either isBackground already true or a "launchMode" extra equal to HOT; a
        // missing extra counts as COLD. With the screen off, no animation runs and the flag is
        // cleared.
        if (!isScreenOn()) {
            //当灭屏的时候不播放动画
            isBackground = false
        } else {
            if (isBackground) {
                firebaseAnalytics.logEvent("data_p_3", bundleOf())
                logEvent(mPageName, "data_p_3 热启动")

                //创建并开起进度条动画并根据是否加载成功的状态重新设置进度条动画
                startAnimationAndLoadAd()

                // Cleared so that a later call is cold unless the intent extra still says HOT.
                isBackground = false
            } else {
                firebaseAnalytics.logEvent("data_p_2", bundleOf())
                logEvent(mPageName, "data_p_2 冷启动")

                //创建并开起进度条动画并根据是否加载成功的状态重新设置进度条动画
                startAnimationAndLoadAd()
            }
        }
    }

    /**
     * 创建并开起进度条动画并根据是否加载成功的状态重新设置进度条动画
     */
    private fun startAnimationAndLoadAd() {
        job = lifecycleScope.launchWhenResumed {

            //获得总进度
            val max: Int = findViewById<ProgressBar>(R.id.pb_loading).max
            // The bar is made visible before the first animation writes progress into it.
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE

            //没有允许在首页展示广告的时候走这里
            if (!SavedData.instance.canShowAd()) {
                // Without ads, the bar runs from 0 to max in 2500 ms and then navigates.
                createAndStartAnimation(0, max, 2500) {
                    gotoNextActivity()
                }
            } else {
                //先前进到60%
                createAndStartAnimation(0, (max * 0.6).toInt(), 2500)

                // The bar has already begun a 2500 ms run to 60% (60 for a max of 100). Both
                // children must finish, so the wait lasts at least 2500 ms and at most 15600 ms,
                // after which the timeout cancels them. If request returns null, the join is
                // skipped.
                withTimeoutOrNull(15600) {
                    launch {
                        //Loading预加载原生广告
                        request(AdPosition.NativeAd)

                        //Loading预加载插屏广告
                        request(AdPosition.InterstitialAd)

                        //请求开屏广告，并等待结果
                        request(AdPosition.AppOpenAd)?.join()
                    }

                    launch {
                        delay(2500L)
                    }
                }

                // Goes from wherever the bar stands, for example 60, to max in 1000 ms. The lambda
                // passed to show requests an interstitial again and then navigates.
                createAndStartAnimation(findViewById<ProgressBar>(R.id.pb_loading).progress, max, 1000) {
                    //展示开屏广告，回调中跳转下一页面
                    show("loading_open", AdPosition.AppOpenAd, self, {
                        request(AdPosition.InterstitialAd)
                        gotoNextActivity()
                    })
                }
            }
        }
    }

    /**
     * 创建并开起进度条动画
     * @param from Int
     * @param to Int
     * @param duration Long
     * @param onEnd Function1<Animator, Unit>
     */
    private fun createAndStartAnimation(
        from: Int,
        to: Int,
        duration: Long,
        onEnd: (Animator) -> Unit = {}
    ) {
        //移除所有监听并取消之前创建的动画
        removeListenersAndCancelAnimator()

        // The old animator's listeners are removed before it is cancelled, because Android's
        // cancel also calls onAnimationEnd and would otherwise fire the old onEnd.
        progressValueAnimator = ValueAnimator.ofInt(from, to).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            // The activity itself is the update listener that writes each value into the bar.
            addUpdateListener(this@SplashActivity)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit

                override fun onAnimationEnd(animation: Animator) = onEnd.invoke(animation)

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
        }.also { it.start() }
    }

    /**
     * ping测试并选取网络
     */
    internal suspend fun pingServers(serverList: List<VPNServerEntity>): Boolean {
        // Each server is pinged in its own coroutine, and coroutineScope waits for all of them
        // before the list is read.
        val responseList: ArrayList<VPNServerEntity> = ArrayList<VPNServerEntity>()

        //创建一个互斥锁，锁定共享变量
        val mutex: Mutex = Mutex()

        coroutineScope {
            serverList.forEach { vpnServer ->
                launch {
                    val host: String = vpnServer.host
                    firebaseAnalytics.logEvent("loa_six_1", bundleOf("wi" to host))
                    logEvent(mPageName, "loa_six_1 $host start ping")
                    val delay = ping(host)
                    // Only a delay of at least 1 counts as reachable.
                    if (delay >= 1f) {
                        firebaseAnalytics.logEvent("loa_six_2", bundleOf("wi" to host))
                        logEvent(mPageName, "loa_six_2 $host end ping and delay is $delay ms")
                        // The list is a plain ArrayList filled from concurrent coroutines, which
                        // run on IO threads when called from connectVPN, so adds are locked.
                        mutex.withLock {
                            responseList.add(vpnServer)
                        }
                    }
                }
            }
        }

        return if (responseList.isEmpty()) {
            false
        } else {
            // Picks a random responsive server, not the fastest. An empty list returns false and
            // leaves targetServer unchanged.
            VPNManager.targetServer = responseList.random()
            Firebase.analytics.logEvent("loa_two_4", bundleOf())
            logEvent(mPageName, "loa_two_4 本次触发连接操作中，测速成功")
            true
        }
    }


    override fun onStop() {
        super.onStop()
        // While the app is in the foreground, stopping this activity does not cancel a pending
        // connect.
        if (globalApp.isBackground) {
            connectVPNJob?.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        // The progress animation waits with its end callback while the splash is covered, and
        // goes on when it resumes.
        progressValueAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        progressValueAnimator?.resume()
    }

    /**
     * 移除所有监听并取消之前创建的动画
     */
    private fun removeListenersAndCancelAnimator() {
        // Detaching listeners first means cancel() triggers no onEnd and no further progress
        // writes.
        progressValueAnimator?.let { animator ->
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            progressValueAnimator = null
        }
    }

    /**
     * 取消父协程
     */
    fun cancelJobs() {
        // Cancels both parent coroutines; children started with lifecycleScope.launch inside
        // connectVPN are not among them.
        connectVPNJob?.cancel()
        job?.cancel()
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast holds because every animator here is made with ValueAnimator.ofInt.
        findViewById<ProgressBar>(R.id.pb_loading).progress = animation.animatedValue as Int
    }

    /**
     * Values of the "launchMode" intent extra read in startLoading.
     */
    @IntDef(LaunchMode.COLD, LaunchMode.HOT)
    @Retention(AnnotationRetention.RUNTIME)
    internal annotation class LaunchMode {
        companion object {
            const val COLD = 0
            const val HOT = 1
        }
    }

    internal fun gotoNextActivity() {
        // Does nothing in the background or with the screen off, so the splash stays. If another
        // custom activity exists, it just finishes with no transition; otherwise it opens
        // MainActivity first.
        if (!globalApp.isBackground && isScreenOn()) {
            if (globalApp.getSelfDefinedActivityCount() > 1) {
                finish()
                overridePendingTransition(0, 0)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Empty override without super, so back does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
