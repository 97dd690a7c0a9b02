/*
 * Shows a bottom popup with a spinning loader while a Wi-Fi connection attempt runs, then opens
 * the result screen. onViewCreated starts one main-scope coroutine that runs the caller's connect
 * block, a poll of WifiConnectionFragment.hasConnectResult and a 2.5 s minimum wait in parallel,
 * all capped at 15.6 s. Then gotoNextActivity picks success or failure. The dialog shares state
 * with WifiConnectionFragment through static flags that init sets and onDismiss resets.
 */
package com.example.test.wifi.data.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.data.black.lop.R
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.getNavigationBarHeight
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.WifiConnectionFragment
import com.example.test.wifi.data.ui.WifiConnectionResultActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class WifiConnectingDialog(
    context: Context, val ssid: String, val password: String,
    val connectWifiBlock: (ssid: String, password: String, success: () -> Unit, failure: () -> Unit) -> Unit) :
    BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {

    /**
     * Kept in a field so onDismiss can strip its listeners and cancel it.
     */
    var rotationAnimator: ObjectAnimator? = null

    companion object {
        /**
         * Set to true when gotoNextActivity skips navigation because the app is in the background.
         */
        var delayGotoNextActivity = false
    }

    /**
     * Uses the main dispatcher. onDismiss cancels its job, which also stops gotoNextActivity from
     * running after the dialog closes.
     */
    private val mainScope = MainScope()
    private var job: Job? = null
    private var withTimeoutJob : Job? = null

    init {
        setBackPressEnable(true)
        setOutSideDismiss(false)
        // Raised before the content exists, so the polling check in onViewCreated sees true unless
        // onDismiss has already cleared it.
        WifiConnectionFragment.wifiConnecting = true
        setContentView(R.layout.dialog_wifi_connecting)
        // Negative offset lifts the popup by the navigation bar height.
        setOffsetY(-getNavigationBarHeight())
        WifiConnectionFragment.connectingDialog = this
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView.findViewById<TextView>(R.id.tv_wifi_connection_name).text = ssid
        job = mainScope.launch {
            delay(50)
            // 2160 degrees over 15600 ms is six turns, one every 2.6 s, and it lasts exactly as
            // long as the timeout below.
            rotationAnimator = ObjectAnimator.ofFloat(contentView.findViewById<ImageView>(R.id.iv_loading), "rotation", 0f, 2160f).apply {
                duration = 15600
                start()
            }
            // Connect, wait for a failure report and keep the dialog up for at least 2.5s, all bounded by the timeout
            withTimeoutJob = withTimeoutOrNull(15600) {
                // withContext returns only when all three children finish, so the slowest one
                // decides. For example, connect returns at 1 s and failure() fires at 3 s, so the
                // block ends at 3 s. If nothing ends the poll, the 15.6 s timeout cancels the
                // children and returns null.
                withContext(Dispatchers.IO) {
                    launch {
                        connectWifiBlock.invoke(ssid, password, ::success, ::failure)
                    }
                    launch {
                        // Skips polling if wifiConnecting was already cleared by onDismiss.
                        if (!WifiConnectionFragment.wifiConnecting) return@launch
                        // Polls every 10 ms until failure() or a CONNECTED broadcast sets
                        // hasConnectResult. Without either, only the timeout ends this loop.
                        while (!WifiConnectionFragment.hasConnectResult) {
                            delay(10)
                        }
                    }
                    launch {
                        delay(2500)
                    }
                }
            }
            // Runs whether the block finished or timed out.
            gotoNextActivity()

        }
    }

    fun gotoNextActivity() {
        if (!globalApp.isBackground) {
            val intent = Intent(context, WifiConnectionResultActivity::class.java)
            intent.putExtra("ssid", ssid)
            // The outcome comes from the SSID MainActivity reports as connected, not from which
            // callback fired.
            if (MainActivity.connectedWifiEntity?.ssid == ssid) {
                intent.putExtra("result", true)
                firebaseAnalytics.logEvent("data_s4", bundleOf())
                logEvent(mPageName, "data_s4 连接成功")
            } else {
                intent.putExtra("result", false)
                firebaseAnalytics.logEvent("data_o1", bundleOf())
                logEvent(mPageName, "data_o1 连接失败")
            }
            context.startActivityForResult(intent, MainActivity.CONNECTION_RESULT)
            // Passing false to razerdp's dismiss closes the popup without the dismiss animation.
            dismiss(false)
        } else {
            delayGotoNextActivity = true
        }
    }

    /**
     * Has no body. Success is detected in gotoNextActivity instead.
     */
    fun success() {

    }

    override fun onCreateShowAnimator(w: Int, h: Int): Animator {
        return AnimationHelper.asAnimator().withTranslation(TranslationConfig.FROM_BOTTOM).toShow()
    }

    override fun onCreateDismissAnimator(): Animator {
        return AnimationHelper.asAnimator().withTranslation(TranslationConfig.TO_BOTTOM).toShow()
    }

    /**
     * Resets the shared flags so the next dialog starts from a clean state.
     */
    override fun onDismiss() {
        super.onDismiss()
        WifiConnectionFragment.wifiConnecting = false
        WifiConnectionFragment.hasConnectResult = false
        rotationAnimator?.removeAllListeners()
        rotationAnimator?.removeAllUpdateListeners()
        rotationAnimator?.cancel()
        WifiConnectionFragment.connectingDialog = null
        job?.cancel()
    }

    /**
     * Used as the page tag for logEvent.
     */
    val mPageName by lazy {
        this@WifiConnectingDialog.javaClass.simpleName
    }

    val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Setting the flag ends the poll loop in onViewCreated. The result is still decided by the
     * SSID comparison.
     */
    fun failure() {
        WifiConnectionFragment.hasConnectResult = true
    }
}
