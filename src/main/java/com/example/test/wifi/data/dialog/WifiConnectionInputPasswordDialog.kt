/*
 * A full-width bottom popup that asks for the password of one Wi-Fi network and pre-fills it from
 * SavedData, where passwords are stored under the SSID as key. On confirm it trims the input,
 * stores or clears it according to the remember checkbox, closes itself and opens
 * WifiConnectingDialog with the SSID, the password and connectWifiBlock. Touches on the field's
 * trailing icon switch between masked and plain text, and the EditText's tag holds the current
 * state as a Boolean. Showing the popup and pressing its buttons are logged to Firebase Analytics
 * and to the local logEvent helper.
 */
package com.example.test.wifi.data.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import com.data.black.lop.R
import com.example.test.wifi.data.entity.WifiEntity
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.ext.getNavigationBarHeight
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.util.SavedData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.Job

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

/**
 * connectWifiBlock is never called in this class; it is passed on unchanged to
 * WifiConnectingDialog.
 */
class WifiConnectionInputPasswordDialog(context: Context, private val entity: WifiEntity,private val connectWifiBlock: (String, String,firstSuccess:()->Unit,failedBlock:()->Unit) -> Unit) :
    BasePopupWindow(
        context,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ), View.OnClickListener, View.OnTouchListener {
    private var job: Job? = null
    private val mPageName: String by lazy { javaClass.simpleName }
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    init {
        setBackPressEnable(true)
        // Taps outside do not close the popup, while back does, and the negative Y offset lifts it
        // by the navigation bar height.
        setOutSideDismiss(false)
        setKeyboardAdaptive(true)
        setContentView(R.layout.dialog_wifi_connection_input_password)
        setOffsetY(-getNavigationBarHeight())
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView.findViewById<TextView>(R.id.tv_wifi_connection_name).text = entity.ssid
        // An empty saved value, which is what gets stored when remember is unchecked, leaves the
        // checkbox unchecked.
        val password = SavedData.instance.getString(entity.ssid, "")
        contentView.findViewById<CheckBox>(R.id.cbx_remember_password).isChecked =
            !password.isNullOrBlank()
        contentView.findViewById<EditText>(R.id.et_input_password).setText(password ?: "")
        // false marks the password as masked at start; onTouch reads and flips this tag.
        contentView.findViewById<EditText>(R.id.et_input_password).tag = false
        contentView.findViewById<TextView>(R.id.tv_cancel_btn).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_confirm_btn).setOnClickListener(this)
        contentView.findViewById<EditText>(R.id.et_input_password).setOnTouchListener(this)
    }

    override fun onShowing() {
        super.onShowing()
        firebaseAnalytics.logEvent("data_a4", bundleOf())
        logEvent(mPageName, "data_a4 密码弹窗")
    }

    override fun onDismiss() {
        super.onDismiss()
       job?.cancel()
    }

    override fun onClick(view: View) {
        //过快点击
        if (!view.canSingleClick) return
        when (view.id) {
            R.id.et_input_password -> {
                firebaseAnalytics.logEvent("data_s1", bundleOf())
                logEvent(mPageName, "data_s1 输入密码")

            }
            R.id.tv_cancel_btn -> {
                firebaseAnalytics.logEvent("data_s2", bundleOf())
                logEvent(mPageName, "data_s2 点击取消按钮")
                dismiss()
            }
            R.id.tv_confirm_btn -> {
                firebaseAnalytics.logEvent("data_s3", bundleOf())
                logEvent(mPageName, "data_s3 点击同意(连接)按钮")
                val password = getContentView().findViewById<EditText>(R.id.et_input_password).text.toString().trim()
                // A blank password returns early, so nothing is saved and the popup stays open.
                if (password.isBlank()) return
                if (getContentView().findViewById<CheckBox>(R.id.cbx_remember_password).isChecked) {
                    SavedData.instance.save(entity.ssid, password)
                } else {
                    // Saving an empty string overwrites any earlier remembered password, and
                    // onViewCreated treats blank as not remembered.
                    SavedData.instance.save(entity.ssid, "")
                }
                dismiss(false)
                WifiConnectingDialog(
                    context,
                    entity.ssid,
                    password,
                  connectWifiBlock
                ).showPopupWindow()
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val view = v as EditText
        // Index 2 is the right drawable, so the field must have one set in the layout.
        val drawable: Drawable = view.compoundDrawables[2]
        val bounds = drawable.bounds
        val padding = view.compoundDrawablePadding.toFloat()
        val x = event.x
        // Touch on the trailing drawable toggles password visibility
        if (x > view.measuredWidth - bounds.width() - padding) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.inputType = InputType.TYPE_NULL
                    // A tag of true means the text is currently shown, so this branch masks it
                    // again; otherwise it reveals the text and switches to the visible icon.
                    val isShown = view.tag as? Boolean ?: false
                    var iconRes = R.mipmap.ic_dialog_wifi_connection_input_password_password_invisible
                    if (isShown) {
                        view.transformationMethod = PasswordTransformationMethod.getInstance()
                        view.tag = false
                    } else {
                        view.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        iconRes = R.mipmap.ic_dialog_wifi_connection_input_password_password_visible
                        view.tag = true
                    }
                    val icon = context.getDrawable(iconRes)
                    // The old bounds are reused because setCompoundDrawables draws with the
                    // drawable's own bounds.
                    icon?.setBounds(bounds)
                    view.setCompoundDrawables(null, null, icon, null)
                    return true
                }
            }
        } else {
            // Touches on the text area set a password or visible-password text type that matches
            // the tag, so the keyboard agrees with what is displayed.
            if (view.tag as? Boolean == true) {
                view.inputType = EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or EditorInfo.TYPE_CLASS_TEXT
            } else {
                view.inputType = EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT
            }
        }
        // The when block only consumes ACTION_DOWN, so a lift on the icon also reaches this point
        // and is logged.
        if (event.action == MotionEvent.ACTION_UP) {
            firebaseAnalytics.logEvent("data_s1", bundleOf())
            logEvent(mPageName, "data_s1 输入密码")
        }
        return super.onTouchEvent(event)
    }

    /**
     * The popup slides in from the bottom.
     */
    override fun onCreateShowAnimator(
        displayWidth: Int,
        displayHeight: Int
    ): Animator = AnimationHelper.asAnimator().withTranslation(TranslationConfig.FROM_BOTTOM).toShow()

    /**
     * On dismiss it slides back toward the bottom.
     */
    override fun onCreateDismissAnimator(): Animator = AnimationHelper.asAnimator()
        .withTranslation(TranslationConfig.TO_BOTTOM)
        .toShow()
}
