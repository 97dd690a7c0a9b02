/* Stand-in for Google Mobile Ads' native ad loader (an ad service, not served here). */
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    /**
     * Ignores the request; any non-blank unit id gets a fixed ad, where the real loader fetches
     * one.
     */
    fun loadAd(request: AdRequest) {
        answerLoad(adUnitId, { NativeAd("Sponsored", adUnitId) },
            { nativeListener?.onNativeAdLoaded(it) }, { adListener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeListener, adListener)
    }
}
