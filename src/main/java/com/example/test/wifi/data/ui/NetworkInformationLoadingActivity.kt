/*
 * Plays a loading animation while an interstitial ad is requested, then shows the ad with a
 * callback that requests another ad and navigates to NetworkInformationActivity. onCreate starts
 * the sequence, onPause pauses the animation and cancels the job, and onResume restarts it. After
 * the activity has been in the background, onResume waits for one more resume before it acts.
 * gotoNextActivity defers navigation through delayGotoNextActivity while the app is in the
 * background or the screen is off, and a later onResume carries it out.
 */
package com.example.test.wifi.data.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.isScreenOn
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.pageBackHandlePoint
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class NetworkInformationLoadingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Handle to the running load sequence. onPause cancels it, and onResume checks isCancelled to
     * decide whether to start a new one.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_network_information_loading)

        UltimateBarX.addStatusBarTopPadding(findViewById(R.id.title_bar))
        findViewById<TextView>(R.id.tv_title).text = ""
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        startAnimationAndGotoNextActivity()
    }

    override fun onResume() {
        super.onResume()
        firebaseAnalytics.logEvent("data_v4", bundleOf())
        logEvent(mPageName, "data_v4 NetworkInformation动画")
        // On the first resume after going to background, this only marks the loading as shown; the
        // next resume clears both flags and then either does the deferred navigation or restarts
        // the animation. A pause in the foreground cancelled the job, so it starts again.
        if (isBackground) {
            if (isShownLoading) {
                this.isBackground = false
                this.isShownLoading = false
                if (this.delayGotoNextActivity) {
                    gotoNextActivity()
                } else {
                    startAnimationAndGotoNextActivity()
                }
            } else {
                this.isShownLoading = true
            }
        } else if (job?.isCancelled == true) {
            startAnimationAndGotoNextActivity()
        }
    }

    private fun startAnimationAndGotoNextActivity() {
        // 启动动画
        job = lifecycleScope.launchWhenResumed {
            delay(100)
            findViewById<LottieAnimationView>(R.id.lottie_animation_view).playAnimation()
            // The scope waits for both children, the ad request and a minimum of 2500 ms, but for
            // at most 15600 ms (20000 - 4400). On timeout, the children are cancelled and show
            // still runs.
            withTimeoutOrNull(20000 - 4400L) {
                launch {
                    // 拉取广告
                    request(AdPosition.InterstitialAd)?.join()
                }
                launch {
                    delay(2500)
                }
            }
            show("network_info_animation_interstitial", AdPosition.InterstitialAd, self, {
                // The callback starts a fresh interstitial request before navigating.
                request(AdPosition.InterstitialAd)
                gotoNextActivity()
            })
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.lottie_animation_view).pauseAnimation()
        job?.cancel()
    }

    fun gotoNextActivity() {
        // Navigation runs only when the app is in the foreground and the screen is on. Otherwise
        // the flag is set, and onResume calls this method again.
        if (!globalApp.isBackground && isScreenOn()) {
            this.delayGotoNextActivity = false
            startActivity(Intent(self, NetworkInformationActivity::class.java))
            self.finish()
        } else {
            this.delayGotoNextActivity = true
        }
    }

    override fun onClick(v: View?) {
        // Only clicks that pass canSingleClick run the back handling and close the page.
        if (v != null && v.canSingleClick) {
            pageBackHandlePoint("network_info_animation_back_interstitial")
            finish()
        }
    }

    override fun onBackPressed() {
        // The hardware back press goes through the same pageBackHandlePoint call as the title back
        // arrow before closing.
        pageBackHandlePoint("network_info_animation_back_interstitial")
        super.onBackPressed()
    }

}
