/*
 * Holds one loaded ad of any of three kinds together with its load outcome, and its creation time
 * lets callers discard stale ads.
 */
package com.example.test.wifi.data.entity

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

//广告实体类
class AdEntity(
    var interstitialAd: InterstitialAd? = null,
    var nativeAd: NativeAd? = null,
    var openAd: AppOpenAd? = null,
    var loadSuccess: Boolean = true,//是否加载成功
    var code:Int? = 0,
    var loadAdError: LoadAdError? = null,
) {
    /**
     * Set once at construction and never reset, so age counts from when the entity was built.
     */
    private var timestamp = System.currentTimeMillis()
    /**
     * True once 50 * 60 * 1000 = 3,000,000 ms, that is 50 minutes, have passed since construction.
     */
    fun isExpired(): Boolean {
        val time = System.currentTimeMillis() - timestamp
        return time >= 50 * 60 * 1000
    }
}
