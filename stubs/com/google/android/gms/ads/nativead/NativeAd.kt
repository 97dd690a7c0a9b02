/* Stand-in for Google Mobile Ads' native ad and its view (an ad service, not served here). */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAd(val headline: String?, val body: String?) {
    /**
     * Fixed to null and empty here, whereas the SDK returns the loaded ad's icon and images.
     */
    val icon: Image? = null
    val images: List<Image> = emptyList()

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var headlineView: View? = null
    var iconView: View? = null
    var bodyView: View? = null
    var storeView: View? = null
    var imageView: View? = null
    private var ad: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        this.ad = ad
    }
}
