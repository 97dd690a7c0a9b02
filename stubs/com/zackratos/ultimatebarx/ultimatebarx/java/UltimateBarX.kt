/*
 * Stand-in for UltimateBarX (not served here): transparent system bars with the content drawn
 * under them, the status bar's height added as top padding, and the navigation bar's height.
 */
package com.zackratos.ultimatebarx.ultimatebarx.java

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View

object UltimateBarX {
    class Bar(private val activity: Activity, private val statusBar: Boolean) {
        private var transparent = false

        fun transparent() = apply { transparent = true }

        fun apply() {
            if (!transparent) return
            val window = activity.window
            var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (statusBar) {
                window.statusBarColor = Color.TRANSPARENT
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                window.navigationBarColor = Color.TRANSPARENT
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or flags
        }
    }

    @JvmStatic
    fun getStatusBar(activity: Activity) = Bar(activity, true)

    @JvmStatic
    fun getNavigationBar(activity: Activity) = Bar(activity, false)

    @JvmStatic
    fun addStatusBarTopPadding(view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + systemDimension("status_bar_height"),
            view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun getNavigationBarHeight(): Int = systemDimension("navigation_bar_height")

    private fun systemDimension(name: String): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id == 0) 0 else resources.getDimensionPixelSize(id)
    }
}
