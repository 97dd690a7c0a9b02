/*
 * Shows a full-width popup that slides up from the bottom and offers confirm and cancel buttons.
 * Showing it logs one event to Firebase Analytics and one through the local logEvent helper. Each
 * button logs its own pair of events the same way. Confirm runs the caller's confirmCallback and
 * then dismisses, while cancel only dismisses.
 */
package com.example.test.wifi.data.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.data.black.lop.R
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.getNavigationBarHeight
import com.example.test.wifi.data.ext.logEvent
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class AndroidVersionQPromptDialog(
    context: Context,
    val confirmCallback: () -> Unit
) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), View.OnClickListener {

    /**
     * Taken from the runtime class, so a subclass would log under its own class name.
     */
    val mPageName: String by lazy { javaClass.simpleName }

    init {
        setBackPressEnable(true)
        // Taps outside leave the popup open, but the back key can still close it.
        setOutSideDismiss(false)
        setContentView(R.layout.dialog_android_version_q_prompt)
        // The negative offset lifts the popup by the navigation bar height so it sits above the
        // bar.
        setOffsetY(-getNavigationBarHeight())
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<TextView>(R.id.tv_cancel_btn).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_confirm_btn).setOnClickListener(this)

    }

    override fun onShowing() {
        super.onShowing()

        Firebase.analytics.logEvent("data_e8", bundleOf())
        logEvent(mPageName, "data_e8 悬浮窗展示")
    }

    override fun onClick(v: View) {
        // canSingleClick gates every button, so repeated taps that it rejects neither log
        // events nor fire the callback twice.
        if (!v.canSingleClick) return

        when (v.id) {

            R.id.tv_cancel_btn -> {

                Firebase.analytics.logEvent("data_e82", bundleOf())
                logEvent(mPageName, "data_e82 悬浮窗取消按钮点击")

                dismiss()

            }
            R.id.tv_confirm_btn -> {

                Firebase.analytics.logEvent("data_e81", bundleOf())
                logEvent(mPageName, "data_e81 悬浮窗同意按钮点击")

                // The callback runs before dismiss starts, so it executes while the popup is still
                // showing.
                confirmCallback()

                dismiss()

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
