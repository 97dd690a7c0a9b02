/*
 * Wraps the Wi-Fi and connectivity system services to report on the current connection and to join
 * a WPA network. The SSID lookup depends on the availability check. The address helpers read the
 * Wi-Fi connection info, or the wlan0 interface for the hardware address on newer releases.
 * Joining rewrites the saved network list before enabling the target, then reports the outcome
 * through one of two callbacks.
 */
package com.example.test.wifi.data.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.ext.TAG
import com.example.test.wifi.data.ext.logE
import java.net.NetworkInterface
import java.util.Collections

class NetworkUtils {

    companion object {

        /**
         * Each read asks the application context for the service again and nothing is cached, so
         * globalApp must be set before any member here is used.
         */
        val wifiManager: WifiManager
            get() = globalApp.getSystemService(Context.WIFI_SERVICE) as WifiManager

        private val connectivityManager: ConnectivityManager
            get() = globalApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        @SuppressLint("MissingPermission")
        fun checkNetworkAvailable(): Boolean {
            // Returns true on the first connected Wi-Fi or mobile network; a connection of any
            // other type alone leads to the logged false result.
            connectivityManager.allNetworkInfo.forEach {
                if (it.state == NetworkInfo.State.CONNECTED) {
                    if (it.type == ConnectivityManager.TYPE_WIFI) return true
                    if (it.type == ConnectivityManager.TYPE_MOBILE) return true
                }
            }
            logE(TAG, "checkNetworkAvailable: ")
            return false
        }

        fun getSsid(): String {
            val wifiInfo = wifiManager.connectionInfo
            // Gives an empty string when there is no connection info or no usable network;
            // otherwise the quotes the system puts around the name are stripped, so "\"Home\""
            // becomes Home.
            return if (wifiInfo == null || !checkNetworkAvailable()) {
                ""
            } else {
                wifiInfo.ssid.replace("\"", "")
            }
        }

        fun getLocalIpAddress() = runCatching {
            val ipAddress = wifiManager.connectionInfo.ipAddress
            (ipAddress and 0xff).toString() + "." +
                    (ipAddress shr 8 and 0xff) + "." +
                    (ipAddress shr 16 and 0xff) + "." +
                    (ipAddress shr 24 and 0xff)
        }.getOrDefault("0.0.0.0")

        @SuppressLint("HardwareIds", "MissingPermission")
        fun getMacAddress(): String? {
            val wifiInfo = wifiManager.connectionInfo
            // Above API 24 the address comes from the interface named wlan0; on older releases it
            // comes from the Wi-Fi connection info.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                try {
                    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    interfaces.forEach {
                        if (!it.name.equals("wlan0", ignoreCase = true)) return@forEach
                        // If wlan0 reports no hardware address, null is returned at once without
                        // looking at the remaining interfaces.
                        val macByte = it.hardwareAddress ?: return null
                        val buffer = StringBuilder()
                        // Each byte becomes two uppercase hex digits and a colon, and the trailing
                        // colon is then dropped, so bytes 0x0A and 0xFF give "0A:FF".
                        macByte.forEach { byte ->
                            buffer.append(String.format("%02X:", byte))
                        }
                        if (buffer.isNotEmpty()) {
                            buffer.deleteCharAt(buffer.length - 1)
                        }
                        return buffer.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            } else {
                val macAddress: String? =
                    if (wifiInfo == null || wifiInfo.macAddress == null) null else {
                        // The fixed value 02:00:00:00:00:00 is reported as null, the same as
                        // having no address.
                        if ("02:00:00:00:00:00" != wifiInfo.macAddress.trim()) {
                            wifiInfo.macAddress.trim()
                        } else {
                            null
                        }
                    }
                return macAddress
            }
        }

        @SuppressLint("MissingPermission")
        fun connectWifi(
            ssid: String,
            password: String,
            success: () -> Unit,
            fail: () -> Unit,
        ) {
            // The SSID and key are wrapped in double quotes because WifiConfiguration takes them
            // in quoted form, and the saved-network comparison below uses the same quoted SSID.
            val quotedSsid = "\"$ssid\""
            val conf = WifiConfiguration().apply {
                SSID = quotedSsid
                preSharedKey = "\"$password\""
                hiddenSSID = true
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                status = WifiConfiguration.Status.ENABLED
            }
            val wm = wifiManager

            var netId = -1
            // Every saved network with a different SSID is removed, or only disabled when removal
            // fails; if several entries share the SSID, the last one's id is kept.
            for (netConf in wm.configuredNetworks) {
                if (netConf.SSID == quotedSsid) {
                    netId = netConf.networkId
                } else {
                    //移除以前保存过的其他wifi网络
                    val removed = wm.removeNetwork(netConf.networkId)
                    if (!removed) {
                        wm.disableNetwork(netConf.networkId)
                    }
                }
            }

            // A new entry is added only when none was found, so an existing entry is enabled with
            // its saved settings rather than with conf.
            if (netId == -1) {
                netId = wm.addNetwork(conf)
            }

            // Enabling with true disables the others; addNetwork gives -1 when it fails, which
            // leads to the fail callback.
            val enabled = wm.enableNetwork(netId, true)
            if (enabled && netId != -1) {
                success.invoke()
            } else {
                fail.invoke()
            }
        }
    }
}
