/*
 * Gives activities a toast that always runs on the UI thread, a screen-on check, and a
 * back-navigation hook that shows an ad. pageBackHandlePoint reads the app's activity list, takes
 * the second-to-last entry as the screen being returned to, and acts only when that is
 * MainActivity or one of the two result screens and the current activity is a BaseActivity. In
 * those cases it calls show, passing a callback that calls request for the same ad position.
 */
package com.example.test.wifi.data.ext

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.widget.Toast
import androidx.core.os.bundleOf
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.VPNConnectionResultActivity
import com.example.test.wifi.data.ui.WifiConnectionResultActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

fun Activity.toast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Posting to the UI thread lets callers on background threads use it too.
    this.runOnUiThread {
        val toast = Toast.makeText(this, "", duration)
        toast.setText(content)
        toast.show()
    }
}

/**
 * Whether the screen is on; screens check it before they move on to the next one.
 */
fun isScreenOn(): Boolean =
    (globalApp.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

fun pageBackHandlePoint(
    mark: String,
    position: AdPosition=AdPosition.InterstitialAd,
) {
    val activityList = globalApp.activityList
    // With fewer than two activities nothing happens; for a list of [MainActivity, X], the back
    // target is MainActivity and the current activity is X.
    if (activityList.size >= 2) {
        val backTarget = activityList[activityList.lastIndex - 1]
        val currentActivity: Activity = activityList.last()
        when (backTarget) {
            is MainActivity -> {
                when (currentActivity) {
                    is BaseActivity -> {
                        // Only the return to MainActivity also logs the data_p_5 event, both to
                        // Firebase and through logEvent, before calling request.
                        show(mark, position, currentActivity, {
                            //打点
                            Firebase.analytics.logEvent("data_p_5", bundleOf())
                            logEvent(position, "data_p_5 返回首页打点")
                            request(position)
                        })
                    }
                }
            }
            is WifiConnectionResultActivity -> {
                when (currentActivity) {
                    is BaseActivity -> {
                        show(mark, position, currentActivity, {
                            request(position)
                        })
                    }
                }
            }
            is VPNConnectionResultActivity -> {
                when (currentActivity) {
                    is BaseActivity -> {
                        show(mark, position, currentActivity, {
                            request(position)
                        })
                    }
                }
            }
        }
    }
}
