/*
 * Checks helper rules on the plain JVM: how speed samples are smoothed, how Wi-Fi entries compare,
 * how ping output is read, how servers get flags and how ad lists are ordered. Each test calls a
 * helper directly and compares its return value or the input it changed.
 */
package com.example.test.wifi.data

import com.data.black.lop.R
import com.example.test.wifi.data.entity.AdConfiguration
import com.example.test.wifi.data.entity.AdConfigurationItem
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.entity.WifiEntity
import com.example.test.wifi.data.ext.ping
import com.example.test.wifi.data.ext.readInputStreamForPing
import com.example.test.wifi.data.util.NetworkSpeedCorrectUtils
import com.example.test.wifi.data.util.setCountryFlagForServers
import com.example.test.wifi.data.util.sortAdConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The rules the jobs rest on that need no Android runtime. */
class RulesTest {
    @Test
    fun speedCorrectionReportsTheMedianOfTheLastThreeSamples() {
        val utils = NetworkSpeedCorrectUtils()
        // The first three samples only fill the slots, so each call returns 0; the fourth returns
        // 5, the middle of 1, 5 and 9, which the spike of 100 does not move.
        assertEquals(listOf(0f, 0f, 0f), listOf(9f, 1f, 5f).map { utils.fillSpeedArr(it) })
        assertEquals(5f, utils.fillSpeedArr(100f))
        // A spike replaces the top, a drop the bottom; the middle holds.
        assertEquals(5f, utils.fillSpeedArr(50f))
        assertEquals(5f, utils.fillSpeedArr(0f))
        assertEquals(7f, utils.fillSpeedArr(7f))
        // A lasting drop or rise takes over once it fills two of the three slots.
        assertEquals(listOf(2f, 2f), listOf(2f, 2f).map { utils.fillSpeedArr(it) })
        // The first 80 is a lone rise, so 2 holds; the second 80 fills a second slot and becomes
        // the result.
        assertEquals(listOf(2f, 80f), listOf(80f, 80f).map { utils.fillSpeedArr(it) })
    }

    @Test
    fun wifiEntitiesCompareLabelsByLabelAndNetworksBySsid() {
        val home = WifiEntity("Home", "", false, "", false)
        // With the third argument false, entries compare by their first argument alone and hash
        // alike, so the other fields do not matter.
        assertEquals(home, WifiEntity("Home", "secret", false, "other", true))
        assertEquals(home.hashCode(), WifiEntity("Home", "secret", false, "other", true).hashCode())
        assertNotEquals(home, WifiEntity("Cafe", "", false, "", false))
        val available = WifiEntity("", "", true, "Available", false)
        // With the third argument true, entries compare by the fourth argument instead, and the
        // first is ignored.
        assertEquals(available, WifiEntity("x", "", true, "Available", false))
        assertNotEquals(available, WifiEntity("", "", true, "Connected", false))
        assertNotEquals(home, "Home")
    }

    @Test
    fun pingOutputGivesTheFirstReplyTimeOrMinusOne() {
        val reply = """
            PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.
            64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms
            64 bytes from 127.0.0.1: icmp_seq=2 ttl=64 time=12.3 ms
        """.trimIndent()
        // Only the first reply's time is taken, so 0.045 wins over 12.3; output with no time gives
        // -1.
        assertEquals(0.045f, readInputStreamForPing(reply.byteInputStream()))
        assertEquals(-1f, readInputStreamForPing("ping: www.bing.com: Temporary failure in name resolution".byteInputStream()))

        // A ping that cannot be waited on finds no time instead of never returning.
        val interrupted = runBlocking {
            // Interrupting the IO thread before ping runs must make ping return -1;
            // withTimeoutOrNull turns a hang into null, which the assertion then rejects.
            withTimeoutOrNull(10_000) { withContext(Dispatchers.IO) { Thread.currentThread().interrupt(); ping("127.0.0.1") } }
        }
        assertEquals(-1f, interrupted)
    }

    @Test
    fun serversGetTheFlagOfTheFirstCountryTheirNameContains() {
        // Matching ignores case and finds the country anywhere in the name, as united kingdom -
        // London and Germany 2 show; Mars gets the unknown flag.
        val servers = listOf("united kingdom - London", "Japan", "Germany 2", "Mars").map { VPNServerEntity(country = it) }
        setCountryFlagForServers(servers)
        assertEquals(listOf(R.mipmap.ic_united_kingdom, R.mipmap.ic_vpn_location_japan,
            R.mipmap.ic_vpn_location_germany, R.mipmap.ic_vpn_location_unknown), servers.map { it.drawableRes })
    }

    @Test
    fun adConfigurationListsAreSortedByPriorityHighestFirst() {
        fun item(id: String, priority: Int) = AdConfigurationItem(adUnitId = id, priority = priority)
        val config = AdConfiguration(
            interstitialAd = mutableListOf(item("low", 1), item("high", 5), item("mid", 3)),
            nativeAd = mutableListOf(item("only", 2)),
            openAd = mutableListOf(),
        )
        sortAdConfiguration(config)
        assertEquals(listOf("high", "mid", "low"), config.interstitialAd.map { it.adUnitId })
        assertEquals(listOf("only"), config.nativeAd.map { it.adUnitId })
        // A null configuration must be accepted without throwing.
        sortAdConfiguration(null)
    }
}
