/*
 * Daily show and click caps, both defaulting to 100, plus a list of ad units for each ad format.
 */
package com.example.test.wifi.data.entity

class AdConfiguration(
    val everydayMaxShowTimes: Int = 100,//每日最大显示次数
    val everydayMaxClickTimes: Int = 100,//每日最大点击次数
    val interstitialAd: List<AdConfigurationItem>,//插屏
    var nativeAd: List<AdConfigurationItem>,
    var openAd: List<AdConfigurationItem>
)
