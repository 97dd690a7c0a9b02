/*
 * Names three ad slots, each with a string key and one shared, reassignable coroutine Job.
 */
package com.example.test.wifi.data.ad

import kotlinx.coroutines.Job

enum class AdPosition(val value: String, var job: Job? = null) {
    InterstitialAd("interstitialAd"),
    NativeAd("nativeAd"),
    AppOpenAd("openAd"),
}
