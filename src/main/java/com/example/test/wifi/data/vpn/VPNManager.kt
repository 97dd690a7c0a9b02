/*
 * Receives Shadowsocks service callbacks, keeps the latest connection state and rebroadcasts it to
 * java.util.Observable observers. A Stopped state starts a server ping pass, which PingUtil skips
 * while the state is Connected. A Connected state requests an interstitial ad. If the service
 * binder dies, the connection is dropped and bound again with the application context.
 */
package com.example.test.wifi.data.vpn

import android.content.Context
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.entity.VPNServerEntity
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import java.util.Observable

object VPNManager : ShadowsocksConnection.Callback {

    private val tag = VPNManager::class.simpleName
    val shadowsocksConnection by lazy { ShadowsocksConnection() }
    var targetServer: VPNServerEntity? = null
    var state: BaseService.State =
        BaseService.State.Idle
    val observable by lazy { StateObservable() }

    /**
     * setChanged is protected in Observable, and notifyObservers does nothing unless it was called
     * first, so this subclass exposes it.
     */
    class StateObservable : Observable() {
        fun stateChanged() {
            setChanged()
        }
    }

    fun initShadowsocksConnection(context: Context) {
        shadowsocksConnection.connect(context, this)
    }

    fun dispatchState() {
        observable.stateChanged()
        observable.notifyObservers(state)
    }

    override fun stateChanged(
        state: BaseService.State,
        profileName: String?,
        msg: String?
    ) {
        // The field is updated before the ping call so PingUtil reads the new state.
        this@VPNManager.state = state
        dispatchState()

        // 断开后开始ping服务器状态
        if (state == BaseService.State.Stopped) {
            PingUtil.pingAllServers()
        }

        if (state == BaseService.State.Connected) {
            request(AdPosition.InterstitialAd)
        }
    }

    override fun onServiceConnected(service: IShadowsocksService) {

        state = try {
            // The service reports the state as an ordinal. An out-of-range index throws and falls
            // back to Idle.
            BaseService.State.values()[service.state]
        } catch (_: Throwable) {
            BaseService.State.Idle
        }

        dispatchState()
    }

    override fun onBinderDied() {
        super.onBinderDied()
        shadowsocksConnection.disconnect(globalApp)
        shadowsocksConnection.connect(globalApp, this)
    }
}
