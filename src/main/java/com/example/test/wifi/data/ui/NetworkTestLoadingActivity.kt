package com.example.test.wifi.data.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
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
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import kotlinx.android.synthetic.main.activity_network_test_loading.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loading screen that plays a Lottie animation, waits for an interstitial ad, shows it and then
 * opens NetworkTestActivity, finishing itself.
 */
class NetworkTestLoadingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Coroutine launched by startAnimationAndGotoNextActivity; onPause cancels it and onResume
     * relaunches it when it was cancelled.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_test_loading)

        UltimateBarX.addStatusBarTopPadding(title_bar)
        tv_title.text = ""
        iv_back.setOnClickListener(this)

        // Started here as well as from onResume; launchWhenResumed holds the body until the
        // activity is resumed.
        startAnimationAndGotoNextActivity()
    }

    override fun onResume() {
        super.onResume()
        Firebase.analytics.logEvent("data_a2", bundleOf())
        logEvent(mPageName, "data_a2 NetworkTest动画")
        // After a return from background, the first resume with no loading shown only sets the
        // shown-loading flag and starts nothing. A pause in the foreground cancelled the job, so
        // it starts again.
        if (isBackground) {
            if (isShownLoading) {
                isBackground = false
                isShownLoading = false
                if (delayGotoNextActivity) {
                    gotoNextActivity()
                } else {
                    startAnimationAndGotoNextActivity()
                }
            } else {
                isShownLoading = true
            }
        } else if (job?.isCancelled == true) {
            startAnimationAndGotoNextActivity()
        }
    }

    private fun startAnimationAndGotoNextActivity() {
        // The body runs only while the lifecycle is at least RESUMED. withTimeoutOrNull returns
        // null on timeout rather than throwing, so show is still reached after 15.6 s.
        job = lifecycleScope.launchWhenResumed {
            delay(500)
            lottie_animation_view.playAnimation()
            // Waits for the interstitial load and a minimum of 2.5s, capped at 15.6s
            withTimeoutOrNull(15600) {
                // Both child launches run in parallel and the timeout block waits for both, so the
                // wait lasts as long as the slower of the ad load and the 2.5 s delay. If request
                // returns null, join is skipped and only the 2.5 s delay counts.
                launch {
                    val preloadAdTask = request(AdPosition.InterstitialAd)
                    preloadAdTask?.join()
                }
                launch { delay(2500) }
            }
            // The lambda passed to show requests another interstitial, then calls
            // gotoNextActivity.
            show("network_info_animation_interstitial", AdPosition.InterstitialAd, self, {
                request(AdPosition.InterstitialAd)
                gotoNextActivity()
            })
        }
    }

    override fun onPause() {
        super.onPause()
        lottie_animation_view.pauseAnimation()
        // Cancelling stops the wait; onResume then relaunches the whole sequence from the 500 ms
        // delay.
        job?.cancel()
    }

    fun gotoNextActivity() {
        // Navigation is deferred while the app is in background or the screen is off; the flag
        // makes the background branch of onResume call this again.
        if (globalApp.isBackground || !isScreenOn()) {
            delayGotoNextActivity = true
            return
        }
        // Cleared before navigating so a later return from background restarts the animation
        // instead of navigating again.
        delayGotoNextActivity = false
        startActivity(Intent(self, NetworkTestActivity::class.java))
        self.finish()
    }

    override fun onClick(v: View) {
        // canSingleClick filters repeated taps; the back tap logs the same point as onBackPressed
        // before finishing.
        if (!v.canSingleClick) {
            return
        }
        pageBackHandlePoint("network_test_animation_back_interstitial")
        finish()
    }

    override fun onBackPressed() {
        pageBackHandlePoint("network_test_animation_back_interstitial")
        super.onBackPressed()
    }
}
