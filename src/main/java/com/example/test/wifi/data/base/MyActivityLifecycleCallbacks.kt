/*
 * Tracks whether the app is in the foreground by counting started activities, and keeps
 * globalApp.activityList in step with created and destroyed activities. When the count goes from
 * zero to one after a background period, the returning screen is flagged: SplashActivity stops its
 * loading jump, MainActivity resets, and any other BaseActivity opens SplashActivity in hot mode;
 * servers are pinged on every such start. When the count drops to zero, globalApp.isBackground is
 * set, splash jobs are cancelled and foreign activities are finished. A stopped AdActivity is
 * finished 200 ms later if the app is still in background and keepAd is false.
 */
package com.example.test.wifi.data.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.example.test.wifi.data.ad.keepAd
import com.example.test.wifi.data.ext.logE
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.SplashActivity
import com.example.test.wifi.data.vpn.PingUtil
import com.google.android.gms.ads.AdActivity

class MyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onStart and onStop; zero means nothing of the app is visible.
     */
    private var startedCount = 0
    private val TAG = MyActivityLifecycleCallbacks::class.java.simpleName
    private val handler = Handler(Looper.getMainLooper())

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logE(TAG, "onActivityCreated ${activity.javaClass.simpleName}")
        globalApp.activityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        logE(TAG, "onActivityStarted ${activity.javaClass.simpleName}")

        // Only the 0 to 1 step counts as coming to foreground; opening a second screen raises it
        // to 2 and skips this block.
        if (++startedCount == 1) {
            // Read before being cleared so that a cold start, where isBackground is still false,
            // is not handled as a return from background.
            val wasBackground = globalApp.isBackground
            globalApp.isBackground = false
            logE(TAG, "app is foreground")

            if (wasBackground) {
                // These two checks come before the BaseActivity branch, so if these screens extend
                // it they take their own path instead of relaunching the splash.
                if (activity is SplashActivity) {
                    activity.isBackground = true
                    activity.isGotoLoading = false
                } else if (activity is MainActivity) {
                    activity.isBackground = true
                    activity.reset()
                } else if (activity is BaseActivity) {
                    activity.isBackground = true
                    // Any other own screen is sent to SplashActivity as a hot start when the app
                    // resumes from background.
                    val intent = Intent(activity, SplashActivity::class.java)
                    intent.putExtra("launchMode", SplashActivity.LaunchMode.HOT)
                    activity.startActivity(intent)
                } else if (activity is AdActivity) {
                    //do nothing
                }
            }

            // Runs on every entry to foreground, the first launch included, not just after a
            // background period.
            PingUtil.pingAllServers()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        logE(TAG, "onActivityResumed ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        logE(TAG, "onActivityPaused ${activity.javaClass.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        logE(TAG, "onActivityStopped ${activity.javaClass.simpleName}")

        // The last visible activity stopping is taken as the app going to background.
        if (--startedCount == 0) {
            /**
             * app退后台，所有页面都会触发invisible
             */
            globalApp.isBackground = true
            logE(TAG, "app is background")

            if (activity is SplashActivity) {
                activity.cancelJobs()
            } else if (activity is AdActivity) {
                //do nothing
            } else if (activity is BaseActivity) {
                //do nothing
            } else {
                // Any activity that is not splash, ad or BaseActivity is closed here, so it is not
                // shown again on return.
                activity.finish()
            }
        }

        // Checked for every stopped ad activity, not only the last visible one.
        if (activity is AdActivity && !keepAd) {
            // The 200 ms delay and the re-check keep the ad open if the app came back to
            // foreground within that time.
            handler.postDelayed({
                if (globalApp.isBackground) {
                    activity.finish()
                    // Passing 0 for both animations closes the ad with no exit transition.
                    activity.overridePendingTransition(0, 0)
                }
            }, 200)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logE(TAG, "onActivitySaveInstanceState ${activity.javaClass.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        logE(TAG, "onActivityDestroyed ${activity.javaClass.simpleName}")
        findAndRemoveTargetActivity(activity)
    }

    /**
     * 从后到前查找指定activity, 找到移除并return,顺序查找
     */
    private fun findAndRemoveTargetActivity(activity: Activity) {
        // Scans from the newest entry and removes only the last match; if the activity is absent,
        // i ends at -1 and the list is unchanged.
        var i = globalApp.activityList.lastIndex
        while (i >= 0) {
            if (globalApp.activityList[i] == activity) {
                break
            }
            i--
        }
        if (i != -1) globalApp.activityList.removeAt(i)
    }
}
