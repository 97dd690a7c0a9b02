/*
 * Pings every configured VPN server one by one in a background coroutine and collects the
 * reachable ones in a shared, synchronized list. pingAllServers first decides whether a pass
 * should run at all. A refresh cancels the current pass and empties the list. A connected VPN or a
 * missing network cancels the pass and stops. An already running pass is left alone. Without a
 * refresh, results from earlier passes stay in the list.
 */
package com.example.test.wifi.data.vpn

import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.logPing
import com.example.test.wifi.data.ext.pingServer
import com.example.test.wifi.data.util.NetworkUtils
import com.example.test.wifi.data.util.readVPNServerConfiguration
import com.github.shadowsocks.bg.BaseService
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PingUtil {

    var pingJob: Job? = null
    /**
     * Duplicates are checked with contains, so entries are matched by VPNServerEntity equality.
     */
    val pingSuccessList: MutableList<VPNServerEntity> = Collections.synchronizedList(mutableListOf())
    /**
     * SupervisorJob keeps one failed ping pass from cancelling the scope, so later passes can
     * still launch.
     */
    private var scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 在子线程执行ping操作
     */
    fun pingAllServers(isRefresh: Boolean = false) {
        if (isRefresh) {
            pingJob?.cancel()
            pingSuccessList.clear()
        }

        if (VPNManager.state == BaseService.State.Connected) {
            pingJob?.cancel()
            return
        }

        if (!NetworkUtils.checkNetworkAvailable()) {
            pingJob?.cancel()
            return
        }

        if (pingJob?.isActive == true) {
            return
        }

        val servers = readVPNServerConfiguration()

        pingJob = scope.launch {
            servers.forEach {
                logPing("start ping ip:${it.country} - ${it.host}")
                val result = pingServer(it.host)
                if (result) {
                    logPing("ping ip success:${it.country} - ${it.host}")
                    if (!pingSuccessList.contains(it)) {
                        pingSuccessList.add(it)
                    }
                } else {
                    logPing("ping ip failed:${it.country} - ${it.host}")
                }
            }
        }
    }
}
