package com.example.test.wifi.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, not a test: starts the launcher activity under Robolectric, follows the
 * activities it opens until MainActivity shows, and prints each screen and its visible texts.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            println("== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
            if (activity is MainActivity) break
            var next: Intent? = null
            // Stops when the screen opens nothing within waitUntil's default wait. The lambda
            // keeps the intent it found.
            if (!waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }) break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next!!.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            // Gives the new screen 3 s to run before its texts are printed.
            pass(3000)
        }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped together with all their children.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
