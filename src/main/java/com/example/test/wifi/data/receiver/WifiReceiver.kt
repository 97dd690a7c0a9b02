/*
 * Turns Wi-Fi broadcasts into calls to the queryWifiList callback, gated by flags shared through
 * WifiConnectionFragment. onReceive routes each action to one handler. Scan results and a
 * DISCONNECTED network state refresh the list only when wifiConnecting is false. CONNECTED also
 * refreshes once during a connection attempt, using hasConnectResult as a latch. Wi-Fi enable and
 * disable states are read, but every branch is empty.
 */
package com.example.test.wifi.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.example.test.wifi.data.ui.WifiConnectionFragment

class WifiReceiver(val queryWifiList: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action matches no branch, so the broadcast is ignored.
        when (intent?.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> handleWifiStateChange(intent)
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> handleNetworkStateChange(intent)
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> handleScanWifiResult(intent)
        }
    }

    fun handleScanWifiResult(intent: Intent?) {
        if (!WifiConnectionFragment.wifiConnecting) {
            queryWifiList()
        }
    }

    fun handleWifiStateChange(intent: Intent?) {
        // A missing extra reads as WIFI_STATE_DISABLED, and a null intent gives a null state that
        // falls to else.
        val state =
            intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
        when (state) {
            WifiManager.WIFI_STATE_ENABLED -> {
            }
            WifiManager.WIFI_STATE_ENABLING -> {
            }
            WifiManager.WIFI_STATE_DISABLING -> {
            }
            WifiManager.WIFI_STATE_DISABLED -> {
            }
            else -> {
            }
        }
    }

    fun handleNetworkStateChange(intent: Intent?) {
        // A missing extra leaves networkInfo null, so the when falls to else and no query is made.
        val networkInfo: NetworkInfo? = intent?.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
        when (networkInfo?.state) {
            NetworkInfo.State.CONNECTED -> {
                // While connecting, only the first CONNECTED refreshes the list; setting
                // hasConnectResult makes later CONNECTED broadcasts skip it while the flag stays
                // true.
                if (WifiConnectionFragment.wifiConnecting && !WifiConnectionFragment.hasConnectResult) {
                    queryWifiList()
                    WifiConnectionFragment.hasConnectResult = true
                } else if (!WifiConnectionFragment.wifiConnecting) {
                    queryWifiList()
                }
            }
            NetworkInfo.State.CONNECTING -> {
            }
            NetworkInfo.State.DISCONNECTING -> {
            }
            NetworkInfo.State.DISCONNECTED -> {
                // During a connection attempt, a disconnect does not refresh the list, so only the
                // CONNECTED branch can refresh it then.
                if (!WifiConnectionFragment.wifiConnecting) {
                    queryWifiList()
                }
            }
            else -> {
            }
        }
    }
}
