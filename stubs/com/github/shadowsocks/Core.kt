/*
 * Stand-in for the shadowsocks library's Core (not served here; its tunnel is an Android VPN
 * service on a device). It keeps the switched-to profile and walks the service states, reporting
 * each to the connected callbacks on the main thread; no traffic is tunnelled.
 */
package com.github.shadowsocks

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
    lateinit var configureClass: KClass<out Any>
    private val mainHandler = Handler(Looper.getMainLooper())
    private var profileId = -1L
    var state = BaseService.State.Idle
        private set

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        this.configureClass = configureClass
    }

    fun switchProfile(id: Long) {
        profileId = id
    }

    /** Connecting then Connected with a switched-to profile that still exists, else it stops. */
    fun startService() {
        val profile = ProfileManager.getProfile(profileId)
        if (profile == null) {
            report(BaseService.State.Stopped, null)
            return
        }
        // Both states are posted together; a real tunnel takes time between them.
        report(BaseService.State.Connecting, profile.name)
        report(BaseService.State.Connected, profile.name)
    }

    fun stopService() {
        report(BaseService.State.Stopping, null)
        report(BaseService.State.Stopped, null)
    }

    private fun report(newState: BaseService.State, profileName: String?) {
        mainHandler.post {
            state = newState
            ShadowsocksConnection.callbacks.forEach { it.stateChanged(newState, profileName, null) }
        }
    }
}
