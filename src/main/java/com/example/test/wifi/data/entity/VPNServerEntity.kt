/*
 * Holds one VPN server's connection settings, with a default for every field, and copies them into
 * a new Shadowsocks profile through ProfileManager.
 */
package com.example.test.wifi.data.entity

import android.content.Context
import com.data.black.lop.R
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import java.io.Serializable

data class VPNServerEntity(
    var country: String = "Japan",
    var drawableRes: Int = R.mipmap.ic_vpn_location_japan,
    var host: String = "0.0.0.0",
    var port: Int = 4884,
    var password: String = "",
    var protocol: String = "",
    var weight: Int = 1
) : Serializable {
    companion object {
        fun createProfile(
            targetVPNServer: VPNServerEntity,
            context: Context
        ): Profile = ProfileManager.createProfile().also {
            // Host, port, password and protocol map straight onto the profile, and the country
            // becomes its name; bypass and per-app proxying are switched on, with this app's
            // package as the individual list.
            it.bypass = true
            it.proxyApps = true
            it.host = targetVPNServer.host
            it.remotePort = targetVPNServer.port
            it.password = targetVPNServer.password
            it.name = targetVPNServer.country
            it.method = targetVPNServer.protocol
            it.individual = context.packageName
        }
    }
}
