/*
 * Tests app start-up under Robolectric. installReferrerService registers a fake store package, a
 * resolvable bind intent and a binder that answers with a given referrer string; each test then
 * waits for the app to read it. The campaign referrer sets isReferrer and both saved flags. The
 * organic referrer sets only got_referrer. A second app class refuses the first bind to show that
 * the read is retried.
 */
package com.example.test.wifi.data

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import com.example.test.wifi.data.base.CrashHandler
import com.example.test.wifi.data.base.MyApp
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.vpn.PingUtil
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class AppStartTest : AppTest() {
    /** Play Store's referrer service as the install referrer client binds it. */
    private fun installReferrerService(referrer: String) {
        val app = RuntimeEnvironment.getApplication()
        // The intent action and the component pair are what the install referrer client resolves
        // and binds, so the shadow can route the bind to the stub below.
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
        })
        val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component)
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className }
        })
        // setComponentNameAndServiceForBindService hands this binder to bindService calls for that
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(component, object : IGetInstallReferrerService.Stub() {
            // The library's obfuscated name for getInstallReferrer.
            override fun c(request: Bundle): Bundle = Bundle().apply {
                // Only install_referrer is put into the reply bundle.
                putString("install_referrer", referrer)
            }
        })
    }

    @Test
    fun startReadsTheCampaignReferrerOncePingsServersAndInstallsTheCrashHandler() {
        installReferrerService("utm_source=google-play&utm_medium=cpc&gclid=abc")

        // The first try ran before the service was there; a later one of the three reads it.
        assertTrue(waitUntil(15_000) { globalApp.isReferrer })
        assertTrue(SavedData.instance.getBoolean("got_referrer", false))
        assertTrue(SavedData.instance.getBoolean("referrer_result", false))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // Remote config's fetch completes (no server), then every server is pinged on loopback.
        assertTrue(waitUntil(10_000) { PingUtil.pingSuccessList.size == 3 })
        // The three servers use distinct loopback addresses, so each answers and appears once in
        // the success list.
        assertEquals(setOf("127.0.0.1", "127.0.0.2", "127.0.0.3"), PingUtil.pingSuccessList.map { it.host }.toSet())
    }

    @Test
    @Config(application = ReferrerBindRefusedOnceApp::class)
    fun aRefusedReferrerConnectionIsTriedAgain() {
        installReferrerService("utm_source=google-play&utm_medium=cpc&gclid=abc")
        // The longer wait covers the refused first bind plus a later retry.
        assertTrue(waitUntil(20_000) { globalApp.isReferrer })
    }

    @Test
    fun aReferrerWithoutCampaignMeansReviewMode() {
        installReferrerService("utm_source=google-play&utm_medium=organic")

        assertTrue(waitUntil(15_000) { SavedData.instance.getBoolean("got_referrer", false) })
        // got_referrer true with referrer_result false means the referrer was read but held no
        // campaign.
        assertFalse(SavedData.instance.getBoolean("referrer_result", false))
        assertFalse(globalApp.isReferrer)
    }
}

/** An app whose first bind to the referrer service is refused, as a missing permission refuses it. */
class ReferrerBindRefusedOnceApp : MyApp() {
    /**
     * Starts false, so exactly the first bindService call throws and every later call goes to the
     * real binding, whatever service it targets.
     */
    private var refused = false

    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        if (!refused) {
            refused = true
            throw SecurityException("not allowed to bind to the referrer service")
        }
        return super.bindService(service, conn, flags)
    }
}
