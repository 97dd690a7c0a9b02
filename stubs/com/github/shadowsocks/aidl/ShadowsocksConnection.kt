/*
 * Stand-in for the shadowsocks library's connection to its VPN service (the library is not served
 * here): connecting registers the callback with the stand-in Core and reports the current state.
 */
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceConnected(service: IShadowsocksService)
        fun onBinderDied() {}
    }

    companion object {
        internal val callbacks = mutableSetOf<Callback>()
    }

    private var callback: Callback? = null

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        callbacks.add(callback)
        // No service is bound; the connected call is only posted.
        Handler(Looper.getMainLooper()).post {
            callback.onServiceConnected(object : IShadowsocksService {
                override val state: Int get() = Core.state.ordinal
            })
        }
    }

    fun disconnect(context: Context) {
        callback?.let { callbacks.remove(it) }
        callback = null
    }
}
