/*
 * Base activity that rescales display metrics so the screen width always equals 360 dp, makes the
 * status and navigation bars transparent, locks portrait, and wraps the VPN consent flow. onCreate
 * runs these steps in order: density, then bars, then orientation. For VPN, applyVPNPermission
 * opens the system consent screen with VPN_PERMISSION_REQUEST_CODE, and onActivityResult in
 * non-MainActivity subclasses closes MainActivity's prompt dialog when consent is granted.
 * showVPNPromptDialog and onActivityResult find that MainActivity through globalApp.activityList.
 * The companion's density fields are shared by every activity in the process.
 */
package com.example.test.wifi.data.base

import android.content.ComponentCallbacks
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.example.test.wifi.data.dialog.VPNConnectionPromptDialog
import com.example.test.wifi.data.ext.isReferTrue
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX
import kotlinx.coroutines.delay

open class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate and used as the host for startActivityForResult and the prompt dialog;
     * reading it before onCreate throws because it is lateinit.
     */
    lateinit var self: BaseActivity
    var isShownLoading: Boolean = false
    var isBackground: Boolean = false
    var delayGotoNextActivity: Boolean = false
    /**
     * Simple class name of the runtime subclass, passed as the tag to logEvent.
     */
    val mPageName: String by lazy {
        javaClass.simpleName
    }

    companion object {
        const val VPN_PERMISSION_REQUEST_CODE = 1
        // Kept for the whole process, so the font-scale callback is registered once, not once
        // per activity.
        private var sNoncompatDensity = 0f// 屏幕密度（DisplayMetrics类中属性)
        private var sNoncompatScaledDensity = 0f//屏幕密度（DisplayMetrics类中属性)
    }

    val firebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        self = this
        setCustomDensity()//修改 Activity 里 DisplayMetrics 类的属性，以达到适配的效果
        setStatusBarAndNavigationBar()
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//禁用横屏

    }

    /**
     * 修改 Activity 里 DisplayMetrics 类的属性，以达到适配的效果
     * DisplayMetrics 类中属性：屏幕密度 = 160 * 密度
     */
    private fun setCustomDensity() {
        val appDisplayMetrics = application.resources.displayMetrics

        // Zero means the system metrics have not been captured yet. They must be read before the
        // assignments below overwrite them, because later calls would otherwise see the already
        // rewritten density.
        if (sNoncompatDensity == 0f) {
            sNoncompatDensity = appDisplayMetrics.density
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity
            // 监听字体的切换; the callback holds the application, not this activity.
            val app = application
            app.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        // Stores the application's scaled density after a configuration change, so
                        // activities created later take their font ratio from it.
                        sNoncompatScaledDensity = app.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }
        // Example: a 1080 px wide screen gives targetDensity 3.0 and densityDpi 480. With an
        // original density of 2.75 and scaledDensity of 3.3 (ratio 1.2), targetScaledDensity
        // becomes 3.6, so user font scaling is kept.
        val targetDensity = appDisplayMetrics.widthPixels / 360f//这里的360是假定设计图的宽度是屏幕的宽度是360dp
        val targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity)
        val targetDensityDpi = (160 * targetDensity).toInt()
        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi
        //After completing the initialization on Activity,
        // DisplayMetrics need to be restored/re-updated at the beginning of onCreate(..).
        resources.displayMetrics.apply {
            density = targetDensity
            scaledDensity = targetScaledDensity
            densityDpi = targetDensityDpi
        }
    }

    /**
     * 沉浸式状态栏，设置为透明，需要把布局设置到顶部
     */
    private fun setStatusBarAndNavigationBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        UltimateBarX.getNavigationBar(this)
            .transparent().apply()
        UltimateBarX.getStatusBar(this)
            .transparent().apply()
    }

    /**
     * Hides the navigation bar in immersive mode; the attributes must be assigned back to the
     * window for the change to take effect.
     */
    fun setFullScreen() {
        val attributes = window.attributes
        attributes.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.attributes = attributes
    }

    /**
     * 返回true就是需要申请vpn权限但是没有申请，所以得去申请vpn权限
     */
    fun isNeedApplyVPNPermission(): Boolean = VpnService.prepare(this) != null

    /**
     * if VPN is not authorized, it will be automatically popped up and authorized.
     */
    fun applyVPNPermission() {
        val intent = VpnService.prepare(this)
        // Nothing happens when consent already exists; otherwise the analytics event differs by
        // host, and the result arrives in onActivityResult with request code 1.
        if (intent != null) {
            if (this is MainActivity) {
                Firebase.analytics.logEvent("find_six_3", bundleOf())
                logEvent(mPageName, "find_six_3  弹出VPN的系统权限")
            } else {
                Firebase.analytics.logEvent("loa_six_3", bundleOf())
                logEvent(mPageName, "loa_six_3  弹出VPN的系统权限")
            }
            self.startActivityForResult(intent, VPN_PERMISSION_REQUEST_CODE)
        }

    }

    /**
     * 判断是否需要弹vpn的弹窗挽留 true就是需要
     */
    fun isNeedShowVPNPromptDialog(): Boolean {
        return isReferTrue()
    }

    /**
     * show the first prompt dialog for VPN connection
     */
    fun showVPNPromptDialog(isFromMainActivity: Boolean = false) {
        val isRefer = isReferTrue()
        // If no MainActivity is in the list, the dialog counts as needed (true).
        val mainActivity: MainActivity? =
            globalApp.activityList.firstOrNull { it is MainActivity } as MainActivity?
        val isMainActivityNeedShowVPNDialog: Boolean = mainActivity?.run {
            this.vpnConnectionPromptDialog == null
        } ?: true
        // The dialog is shown only when the referral flag is true, the VPN is not connected, and
        // MainActivity holds no prompt dialog.
        if (isRefer
            && VPNManager.state != BaseService.State.Connected
            && isMainActivityNeedShowVPNDialog
        ) {
            // launchWhenResumed suspends until the activity is resumed and cancels when it is
            // destroyed; the 500 ms delay runs inside that scope.
            lifecycleScope.launchWhenResumed {
                delay(500)
                VPNConnectionPromptDialog(self).showPopupWindow()
            }
        }
    }

    //申请vpn的权限 页面回调，主界面和权限弹窗
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // MainActivity is skipped; only other activities run the consent handling below.
        if (this !is MainActivity) {
            if (resultCode == RESULT_OK && requestCode == VPN_PERMISSION_REQUEST_CODE) {
                firebaseAnalytics.logEvent("find_six_4", bundleOf())
                logEvent(mPageName, "find_six_4 在弹窗中同意 VPN 的系统权限")
                globalApp.activityList.firstOrNull { it is MainActivity }?.let { activity ->
                    (activity as? MainActivity)?.run {
                        // Leaves run early when MainActivity has no open prompt dialog.
                        this.vpnConnectionPromptDialog ?: return@run
                        this.vpnConnectionPromptDialog?.dismiss(false)
                    }
                }
            }
        }

    }


}
