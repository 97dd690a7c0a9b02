/*
 * Stand-in for Google Mobile Ads' loading and showing (an ad service, not served here): a load
 * for a non-blank ad unit id succeeds and one for a blank id fails, answered on the main thread;
 * a full-screen ad reports shown, then dismissed.
 */
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

internal const val ERROR_CODE_INVALID_REQUEST = 1

internal fun <T> answerLoad(adUnitId: String, ad: () -> T, loaded: (T) -> Unit, failed: (LoadAdError) -> Unit) {
    mainHandler.post {
        if (adUnitId.isBlank()) failed(LoadAdError(ERROR_CODE_INVALID_REQUEST, "blank ad unit id"))
        else loaded(ad())
    }
}

open class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Shown then dismissed at once; the activity goes unused.
     */
    fun show(activity: android.app.Activity) {
        mainHandler.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }
}
