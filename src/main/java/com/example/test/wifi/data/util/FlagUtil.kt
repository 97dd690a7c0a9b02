/*
 * Sets each given server's drawableRes in place to a flag image chosen from its country text; a
 * server whose country matches none of the listed names gets the unknown-location image.
 */
package com.example.test.wifi.data.util

import com.data.black.lop.R
import com.example.test.wifi.data.entity.VPNServerEntity

fun setCountryFlagForServers(servers: List<VPNServerEntity>) {
    servers.forEach {
        // Checks run top to bottom with case-insensitive substring matching, so "united states
        // east" still gets the United States flag.
        it.drawableRes = when {
            it.country.contains("United Kingdom", true) -> R.mipmap.ic_united_kingdom
            it.country.contains("United States", true) -> R.mipmap.ic_vpn_location_united_states
            it.country.contains("Japan", true) -> R.mipmap.ic_vpn_location_japan
            it.country.contains("France", true) -> R.mipmap.ic_vpn_location_france
            it.country.contains("Singapore", true) -> R.mipmap.ic_vpn_location_singapore
            it.country.contains("Australia", true) -> R.mipmap.ic_vpn_location_australia
            it.country.contains("Germany", true) -> R.mipmap.ic_vpn_location_germany
            it.country.contains("Canada", true) -> R.mipmap.ic_vpn_location_canada
            it.country.contains("Italy", true) -> R.mipmap.ic_vpn_location_italy
            else -> R.mipmap.ic_vpn_location_unknown
        }
    }
}
