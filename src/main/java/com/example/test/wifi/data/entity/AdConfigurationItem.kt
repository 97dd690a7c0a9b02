/*
 * One ad unit entry, which defaults to an admob interstitial with priority 3.
 */
package com.example.test.wifi.data.entity

class AdConfigurationItem(
    val type: String = "interstitial",//广告类型
    val adUnitId: String = "",//广告id
    val priority: Int = 3,//广告优先级
    val platform: String = "admob"
)
