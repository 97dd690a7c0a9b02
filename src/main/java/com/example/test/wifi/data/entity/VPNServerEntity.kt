package com.example.test.wifi.data.entity

import android.content.Context
import com.data.black.lop.R
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import java.io.Serializable

/**
 * Serializable lets an instance travel between screens as an extra; defaults describe a
 * placeholder Japan entry.
 */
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
            it.bypass = true
            it.proxyApps = true
            // Fields are non-null Strings, so these elvis fallbacks never apply; the entity's own
            // values are always used.
            it.host = targetVPNServer.host ?: "203.0.113.10"
            it.remotePort = targetVPNServer.port
            it.password = targetVPNServer.password ?: "YOUR_SERVER_PASSWORD"
            it.name = targetVPNServer.country ?: "London"
            it.method = targetVPNServer.protocol ?: "chacha20-ietf-poly1305"
            // Per-app proxying with bypass lists only this package, so traffic from this app skips
            // the proxy.
            it.individual = context.packageName
        }
    }
}
