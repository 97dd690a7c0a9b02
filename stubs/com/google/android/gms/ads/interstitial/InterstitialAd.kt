/* Stand-in for Google Mobile Ads' interstitial ad (an ad service, not served here). */
package com.google.android.gms.ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.answerLoad

class InterstitialAd private constructor() : FullScreenAd() {
    companion object {
        /**
         * Ignores the request; any non-blank unit id loads without an ad server.
         */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            answerLoad(adUnitId, ::InterstitialAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

open class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
