/*
 * Bottom popup that invites the user to connect a VPN, with its close button locked during a
 * countdown. While it is open, it registers itself on the MainActivity found in
 * globalApp.activityList, and it clears that field on dismiss. Showing it starts a four-second
 * timer that updates the countdown label and then enables the close button. On dismiss, a
 * MainActivity host runs its fragment's ad step only on the first dismissal. Other hosts open
 * MainActivity with auto_connect_vpn only when the try button has set needConnect.
 */
package com.example.test.wifi.data.dialog

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.data.black.lop.R
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.getNavigationBarHeight
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ui.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class VPNConnectionPromptDialog(context: Context) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), View.OnClickListener {

    val mPageName: String by lazy { javaClass.simpleName }

    val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Written by the button handlers and read in onDismiss to decide whether a non-MainActivity
     * host launches MainActivity.
     */
    private var needConnect:Boolean = false

    /**
     * A new timer is created on each show, then cancelled and cleared on dismiss so that no ticks
     * touch the views after the popup closes.
     */
    private var countDownTimer:CountDownTimer? = null

    init {
        setBackPressEnable(true)
        setOutSideDismiss(false)

        // Registration targets the MainActivity in the list even when the popup's own context is a
        // different activity; if no MainActivity is found, nothing is set.
        globalApp.activityList
            .find { it is MainActivity }
            ?.let {
                (it as MainActivity)
                    .vpnConnectionPromptDialog = this
            }

        setContentView(R.layout.dialog_vpn_connection_prompt)
        setOffsetY(-getNavigationBarHeight())

    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        // The label starts at "(3s)" and the close button stays disabled until the timer's
        // onFinish enables it.
        contentView.findViewById<TextView>(R.id.tv_count_down).text = "(3s)"
        contentView.findViewById<ImageView>(R.id.iv_close_btn).isEnabled = false
        contentView.findViewById<ImageView>(R.id.iv_close_btn).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_try_btn).setOnClickListener(this)

    }

    override fun onShowing() {
        super.onShowing()

        firebaseAnalytics.logEvent("find_one_1", bundleOf())
        logEvent(mPageName, "find_one_1 VPN引导弹窗展示")

        countDownTimer =
        object : CountDownTimer(4000,1000){
            override fun onTick(millisUntilFinished: Long) {
                contentView?.findViewById<TextView>(R.id.tv_count_down)?.let {
                    it.text = "(${millisUntilFinished/1000}s)"
                }
            }

            override fun onFinish() {
                contentView?.findViewById<ImageView>(R.id.iv_close_btn)?.isEnabled = true
                // INVISIBLE keeps the label's space in the layout, so the buttons do not shift
                // when it hides.
                contentView?.findViewById<TextView>(R.id.tv_count_down)?.visibility = View.INVISIBLE
            }

        }

        countDownTimer?.start()

    }

    override fun onDismiss() {
        super.onDismiss()

        countDownTimer?.cancel()
        countDownTimer = null

        globalApp.activityList
            .find { it is MainActivity }
            ?.let {
                (it as MainActivity)
                    .vpnConnectionPromptDialog = null
            }

        // getContext() is the host the popup was created with, which decides which follow-up runs.
        when(getContext()){
            is MainActivity -> {
                val activity = getContext() as MainActivity
                // The vpnPromptDialogDismissed flag lets the ad step run once per MainActivity
                // instance; later dismissals return early.
                if (!activity.vpnPromptDialogDismissed) {
                    activity.vpnPromptDialogDismissed = true
                }else{
                    return
                }

                activity.wifiConnectionFragment.showAdAndLoadCacheAd()

            }
            else -> {
                // needConnect stays false unless the try button was tapped, so closing with the X
                // or the back key opens nothing.
                if (needConnect){
                    (getContext() as BaseActivity).run {
                        startActivity(Intent(this,MainActivity::class.java).apply {
                            putExtra("auto_connect_vpn",true)
                        })
                    }
                }
            }
        }

    }

    /**
     * A null view is ignored, and a tap that canSingleClick rejects does nothing.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        if (!view.canSingleClick) return

        when(view.id){
            R.id.iv_close_btn -> {

                firebaseAnalytics.logEvent("find_one_2", bundleOf())
                logEvent(mPageName, "find_one_2 VPN引导弹窗点击取消")

                needConnect = false

                dismiss()

            }
            R.id.tv_try_btn -> {

                firebaseAnalytics.logEvent("find_one_3", bundleOf())
                logEvent(mPageName, "find_one_3 VPN引导弹窗点击同意按钮")

                needConnect = true

                when (context) {
                    is MainActivity -> {
                        val mainActivity = context as MainActivity
                        // While permission is still needed, the popup stays open during the
                        // request; otherwise the activity switches to the VPN screen and the popup
                        // closes.
                        if (mainActivity.isNeedApplyVPNPermission()) {
                            mainActivity.applyVPNPermission()
                        } else {
                            mainActivity.gotoVPNFragmentAndAutoConnect()
                            dismiss(false)
                        }
                    }
                    is BaseActivity -> {
                        val activity = context as BaseActivity
                        if (activity.isNeedApplyVPNPermission()) {
                            activity.applyVPNPermission()
                        } else {
                            // Dismissing here with needConnect set to true makes onDismiss start
                            // MainActivity with auto_connect_vpn.
                            dismiss(false)
                        }
                    }
                }

            }
        }

    }

    override fun onCreateShowAnimator(width: Int, height: Int): Animator {
        return AnimationHelper.asAnimator()
            .withTranslation(TranslationConfig.FROM_BOTTOM)
            .toShow()
    }

    override fun onCreateDismissAnimator(): Animator {
        return AnimationHelper.asAnimator()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toShow()
    }

}
