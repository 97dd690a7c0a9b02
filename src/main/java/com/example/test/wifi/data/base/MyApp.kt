/*
 * Application class that sets up shared state and services at start-up. Core.init runs in every
 * process, while the rest runs only in the main process: globalApp is set, then the crash handler,
 * VPN connection, lifecycle callbacks, MMKV and Firebase are started. Completing the remote config
 * fetch triggers a forced server ping. The install referrer is read in the background and turned
 * into isReferrer, with the result cached in SavedData so later launches skip the lookup.
 */
package com.example.test.wifi.data.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import com.example.test.wifi.data.ext.getInstallReferrerString
import com.example.test.wifi.data.ext.log
import com.example.test.wifi.data.ext.referrerTAG
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.vpn.PingUtil
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.Core
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Assigned only in the main process, so reading it in any other process throws
 * UninitializedPropertyAccessException.
 */
lateinit var globalApp: MyApp

open class MyApp : Application() {
    /**
     * Filled and pruned by MyActivityLifecycleCallbacks, in creation order.
     */
    val activityList = arrayListOf<Activity>()
    var isBackground = false
    var isReferrer = false
    // Obtain the FirebaseAnalytics instance.
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }
    var isNewVersion = false

    override fun onCreate() {
        super.onCreate()

        Core.init(this, MainActivity::class)

        if (isMainProcess()) {
            // Set first because the calls below and the lifecycle callbacks read globalApp.
            globalApp = this@MyApp

            CrashHandler.getInstance(this)

            VPNManager.initShadowsocksConnection(globalApp)
			
            registerActivityLifecycleCallbacks(MyActivityLifecycleCallbacks())

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

            MMKV.initialize(this)

            // Initialize Firebase
            Firebase.initialize(this)
            // addOnCompleteListener fires on both success and failure, so the forced ping runs
            // either way.
            Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener {
                PingUtil.pingAllServers(true)
            }

            getInstallReferrer()
        }
    }

    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.runningAppProcesses.forEach { processInfo ->
            if (processInfo.pid == pid && processInfo.processName == packageName) {
                return true
            }
        }
        return false
    }

    private fun getInstallReferrer() {
        GlobalScope.launch {
            // A cached result skips the lookup; referrer_result is only ever saved as true, so an
            // unflagged user reads back the default false.
            if (SavedData.instance.getBoolean("got_referrer", false)) {
                globalApp.isReferrer =
                    SavedData.instance.getBoolean("referrer_result", false)
                log(referrerTAG, "get referrer from local file:${globalApp.isReferrer}")
                return@launch
            }

            // A referrer containing any of these substrings marks the user as isReferrer.
            val campaignMarks = listOf("fb4a", "gclid", "not%20set", "not set", "youtubeads")
            var retryTimes = 0
            // retryTimes is tested at 0, 1 and 2, so there are at most three attempts with a 5 s
            // wait after each failure, the last included.
            while (retryTimes++ < 3) {
                val referrer = getInstallReferrerString()
                log(referrerTAG, "get referrer from sdk and content: $referrer")
                referrer?.let {
                    // A null or blank referrer counts as a failure and leads to a retry.
                    if (it.isNotBlank()) {
                        firebaseAnalytics.logEvent("or_q", bundleOf())
                        log(referrerTAG, "or_q 解析referrer成功")
                        // Saved before matching, so an unmatched referrer is also cached and never
                        // looked up again.
                        SavedData.instance.save("got_referrer", true)
                        for (mark in campaignMarks) {
                            if (it.contains(mark)) {
                                SavedData.instance.save("referrer_result", true)
                                globalApp.isReferrer = true
                                firebaseAnalytics.logEvent("or_p", bundleOf())
                                log(referrerTAG, "or_p 解析为激进模式的用户")
                                return@launch
                            }
                        }

                        // No mark matched, so isReferrer stays false.
                        firebaseAnalytics.logEvent("or_a", bundleOf())

                        log(referrerTAG, "or_a 解析为审核模式")
                        return@launch
                    }
                }
                log(referrerTAG, "get referrer from sdk failure")
                delay(5_000)
            }
        }
    }

    /**
     * Counts only activities of the BaseActivity type, leaving out ad and other library screens.
     */
    fun getSelfDefinedActivityCount(): Int {
        var count = 0
        activityList.forEach {
            if (it is BaseActivity) {
                ++count
            }
        }
        return count
    }
}
