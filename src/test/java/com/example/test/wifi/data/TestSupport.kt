package com.example.test.wifi.data

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.adapter.VPNServerListAdapter
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.base.MyApp
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.ui.SplashActivity
import com.example.test.wifi.data.ui.WifiConnectionFragment
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Base of the tests: animations run on the main looper's clock instead of fast-forwarding it, and
 * what one test leaves showing or connected is cleared for the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Paused, each frame waits on the main looper, so animations move only as waitUntil or pass
     * idles it forward.
     */
    @Before
    fun pauseChoreographer() = ShadowChoreographer.setPaused(true)

    @After
    fun clearShared() {
        // Popups are dismissed while globalApp still lists this test's MainActivity.
        dismissPopups()
        resetShared()
    }
}

/** An install whose referrer named an ad campaign: the app's own saved result, set before MyApp starts. */
class ReferrerApp : MyApp() {
    override fun onCreate() {
        MMKV.initialize(this)
        SavedData.instance.save("got_referrer", true)
        SavedData.instance.save("referrer_result", true)
        super.onCreate()
    }
}

/**
 * Runs the main looper in step with the real clock (coroutines inside launchWhenResumed and on
 * Dispatchers.IO wait in real time) until [condition] holds or [timeoutMs] passes.
 */
fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean): Boolean {
    // The looper's clock advances by the real time elapsed, so delays posted on the main thread
    // fall due as they would on a device.
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + timeoutMs
    var last = System.currentTimeMillis()
    while (true) {
        val now = System.currentTimeMillis()
        looper.idleFor(Duration.ofMillis(now - last))
        last = now
        // The condition is checked before the deadline, so one met in the last step still counts.
        if (condition()) return true
        if (now > end) return false
        // The sleep lets background threads make progress between steps.
        Thread.sleep(10)
    }
}

/**
 * The condition never holds, so this just runs the main looper for [millis] of real time.
 */
fun pass(millis: Long) {
    waitUntil(millis) { false }
}

/** The intent that started a [type] screen, within [timeoutMs]; other started intents are skipped. */
fun started(activity: Activity, type: Class<out Activity>, timeoutMs: Long = 20_000): Intent {
    var next: Intent? = null
    assertTrue("${type.simpleName} not started", waitUntil(timeoutMs) {
        // Reading nextStartedActivity takes the intent off the queue, so intents skipped here are
        // gone for later calls.
        next = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
        next != null
    })
    return next!!
}

/** The intent [activity] started for a result that [match] accepts, within [timeoutMs]; others are skipped. */
fun startedForResult(activity: Activity, timeoutMs: Long = 10_000, match: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    assertTrue(waitUntil(timeoutMs) {
        // As in started, intents skipped here are taken off the queue.
        found = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent }.firstOrNull(match)
        found != null
    })
    return found!!
}

/**
 * setup() takes the screen through create, start and resume and makes it visible.
 */
inline fun <reified T : Activity> launch(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

/** Starts the app as a user does, from the launcher activity to MainActivity; the splash closes. */
fun startApp(): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
    // The splash's own start of MainActivity is what launches the main screen.
    val main = launch<MainActivity>(started(splash.get(), MainActivity::class.java))
    splash.pause().stop().destroy()
    // Lets the work MainActivity posted while starting run before the test uses it.
    pass(800)
    return main
}

/** A view of a showing popup window (the dialogs are BasePopup windows, not in the activity). */
fun <T : View> popupView(id: Int): T? {
    // WindowManagerGlobal is hidden from the SDK and is reached by reflection; its mViews lists
    // every window root in the process.
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
    // BasePopup's window root does not search its children by id, so the tree is walked here.
    fun find(view: View): View? = if (view.id == id && view.isShown) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    // The last added window is searched first, so a popup shown on top wins.
    @Suppress("UNCHECKED_CAST")
    return roots.reversed().firstNotNullOfOrNull { find(it) } as T?
}

/** Popups left showing would be laid out again after their test's application is gone. */
fun dismissPopups() {
    globalApp.activityList.filterIsInstance<MainActivity>().forEach { it.vpnConnectionPromptDialog?.dismiss(false) }
    WifiConnectionFragment.connectingDialog?.dismiss(false)
    // Runs the dismissals the popups posted.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Shared state that outlives one test's application. Callbacks a test's main looper still held
 * are dropped with it, so a load or a connection it left waiting is cleared here.
 */
fun resetShared() {
    VPNManager.state = BaseService.State.Idle
    // Core.state has a private setter, hence the reflection.
    Core::class.java.getDeclaredField("state").apply { isAccessible = true }.set(null, BaseService.State.Idle)
    // selectedPosition is static, so it is set with a null receiver.
    VPNServerListAdapter::class.java.getDeclaredField("selectedPosition").apply { isAccessible = true }.setInt(null, 0)
    AdPosition.values().forEach {
        // The job is cancelled before the cache entry goes, so a load still running does not store
        // an ad for the next test.
        it.job?.cancel()
        it.job = null
        AdCache.remove(it)
    }
}
