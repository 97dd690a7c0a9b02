/*
 * Each helper builds a message and passes it through logE to log under a fixed tag. The value 4
 * that logE passes is Log.INFO, which is the same as log's default level.
 */
package com.example.test.wifi.data.ext

import com.example.test.wifi.data.ad.AdPosition

const val EVENT_LOG_TAG = "EVENT_LOG"
fun logEvent(position: AdPosition, desc: String) {
    logE(EVENT_LOG_TAG, "desc=$desc, position=${position.value}")
}
fun logEvent(pageName: String, desc: String) {
    logE(EVENT_LOG_TAG, "$pageName $desc")
}

const val PING_LOG_TAG = "PING_LOG"

fun logPing(desc: String) {
    logE(PING_LOG_TAG, desc)
}

fun logE(tag: String, desc: String) {
    log(tag, desc, 4)
}

fun log(tag: String, desc: String, level: Int = android.util.Log.INFO) {}

const val AD_LOG_TAG = "AD_LOG"

/**
 * When the ad unit id is blank, it is left out of the message entirely.
 */
fun logAd(position: AdPosition, adUnitId: String, desc: String) {
    if (adUnitId.isBlank()) {
        logE(
                AD_LOG_TAG,
                "adPosition=${position.value}, desc=$desc")
    } else {
        logE(
                AD_LOG_TAG,
                "adPosition=${position.value}, desc=$desc, adUnitId=$adUnitId"

        )
    }
}
