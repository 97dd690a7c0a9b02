/*
 * Loads ads into a per-position cache and shows them on screen. request runs a waterfall over the
 * ad units configured for a position: it tries each unit in order and stores the first success in
 * AdCache. The loadXxx functions turn the SDK's callbacks into suspend calls that always return an
 * AdEntity. show decides whether an ad may appear, then hands off to a per-type show function.
 * That function takes the entry out of the cache with get, wires counting callbacks into SavedData
 * and calls request again to refill the slot. request and get share two pieces of state: AdCache
 * and position.job.
 */
package com.example.test.wifi.data.ad

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.data.black.lop.R
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.entity.AdConfiguration
import com.example.test.wifi.data.entity.AdConfigurationItem
import com.example.test.wifi.data.entity.AdEntity
import com.example.test.wifi.data.ext.isReferTrue
import com.example.test.wifi.data.ext.logAd
import com.example.test.wifi.data.ui.MainActivity
import com.example.test.wifi.data.util.readAdConfiguration
import com.example.test.wifi.data.util.readShowAdConfiguration
import com.example.test.wifi.data.util.SavedData
import com.example.test.wifi.data.vpn.VPNManager
import com.github.shadowsocks.bg.BaseService
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.lang.reflect.Field

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

//是否要保持广告效果
var keepAd = false
//加载广告所用的协程作用域
@JvmField
val mainScope:CoroutineScope = MainScope()
/**
 * 请求广告
 */
fun request(position: AdPosition):Job?{
    // Returns null when no loading is started, otherwise the running or newly launched Job for
    // this position.
    logAd(position,"","prepare start request ad data")
    //判断广告是否可以请求成功
    if(!SavedData.instance.canShowAd()){
        logAd(position,"","request was intercepted, load ad request is limited")
        // When SavedData forbids ads, nothing loads and the cache is left as it is.
        return null
    }
    //判断当前在请求广告
    logAd(position,"","check load ad is requesting")
    //1.正在请求中直接不请求
    val loadingJob = position.job
    // Handing back the active job stops two waterfalls from running in parallel for one position.
    // A finished or cancelled job falls through and a new one is started.
    if(loadingJob != null && loadingJob.isActive){
        logAd(position,"","loading ad is requesting")
        return loadingJob
    }
    //2.判断广告缓存信息不为空/未过期
    logAd(position,"","check exist ad，if exist ")
    val adEntity:AdEntity? = AdCache.get(position)
    // An expired entry is not removed here. A later successful waterfall overwrites it through
    // AdCache.put, and get discards it if it is read first.
    if (adEntity != null && !adEntity.isExpired()){
        logAd(position,"","ad cache is not empty")
        return null
    }
    //3.从广告里面获取对应广告位的的小瀑布流配置
    logAd(position,"","get ad adUnitId array")
    val adConfigs = getAdConfiguration(position)
    // A null result means the reflection lookup failed. An empty list also stops here, so no job
    // is created.
    if(adConfigs.isNullOrEmpty()){
        logAd(position,"","not found adConfigs")
        return null
    }
    //4.循环对每个广告id进行请求,直到某一个广告id返回结果为止,请求后返回Job
    val job = mainScope.launch {
        logAd(position,"","start adUnitId waterfall")
        adConfigs.forEach{
            logAd(position, it.adUnitId,"really start load ad")
            //4.1.配置中有广告id的类型为插屏广告加载插屏广告
            val adEntity:AdEntity = when(it.type){
                "interstitial"->{
                    //加载完成后为parent返回广告信息
                    loadInterstitialAd(it.adUnitId)
                }
                "native" ->{
                    loadNativeAd(position,it.adUnitId)
                }
                else ->{
                    loadAppOpenAd(position,it.adUnitId)
                }
            }
            //4.2.广告加载成功直接返回
            if(adEntity.loadSuccess){
                logAd(position, it.adUnitId,"success load ad ")
                AdCache.put(position, adEntity)
                logAd(position,"","end adUnitId waterfall")
                // return@launch leaves the whole coroutine, not only the forEach lambda, so the
                // remaining units are never requested.
                return@launch
            }else{
                logAd(position,"","failure load and code=${adEntity.code},msg=${adEntity.loadAdError?.message}")
            }
        }
        // This point is reached only when every configured unit failed, and the cache is left
        // untouched.
        logAd(position,"","end adUnitId waterfall")
    }
    // The job is stored so that later calls for the same position hit the in-flight check above.
    position.job = job
    return job
}
/**
 * 通过反射获取相应的Ad所对应的AdUnitIds
 * @param adPosition 广告位
 */
fun getAdConfiguration(adPosition:AdPosition):MutableList<AdConfigurationItem>?{
    try {
        //获取广告配置信息
        val adConfiguration:AdConfiguration = readAdConfiguration()
        // adPosition.value must exactly match a declared field name of AdConfiguration. Otherwise
        // NoSuchFieldException is thrown, caught, and null is returned. A null or non-list field
        // value also throws at the cast and ends in null. The list's element type is not checked
        // by the cast.
        val field:Field = AdConfiguration::class.java.getDeclaredField(adPosition.value)
        field.isAccessible = true
        return field.get(adConfiguration) as MutableList<AdConfigurationItem>

    }catch (e:Throwable){
        e.printStackTrace()
    }
    return null
}
/**
 * 加载插屏广告
 * @param adUnitId 广告id
 */
suspend fun loadInterstitialAd(adUnitId:String):AdEntity{
    // Exactly one of the two callbacks resumes the continuation. The request uses the application
    // context. If the coroutine is cancelled, the SDK load keeps running and its later resume is
    // ignored.
    return suspendCancellableCoroutine {parent->
        InterstitialAd.load(
            globalApp,adUnitId,AdRequest.Builder().build(),object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    parent.resume(
                        AdEntity(interstitialAd = ad, loadSuccess = true)
                    )
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    parent.resume(
                        AdEntity(loadSuccess = false, loadAdError = error, code = error.code)
                    )
                }
            }
        )
    }

}
/**
 * 加载原生广告
 * @param adUnitId 广告id
 */
suspend fun loadNativeAd(adPosition: AdPosition,adUnitId:String):AdEntity{
    // The ad arrives through forNativeAd, while failures arrive through the listener. Either path
    // resumes the continuation once.
    return suspendCancellableCoroutine{ parent->
        AdLoader.Builder(globalApp,adUnitId)
            .forNativeAd{
                parent.resume(
                    AdEntity(nativeAd = it, loadSuccess = true)
                )
            }.withAdListener(object : AdListener(){
                override fun onAdClicked() {
                    super.onAdClicked()
                    // Clicks on native ads built by this loader are counted here, so they are
                    // persisted even though the show code for native ads has no click handler of
                    // its own.
                    SavedData.instance.addClickAdTimes()
                    val adTimes = SavedData.instance.getInt("click_ad_times")
                    logAd(adPosition,"","ad show times is $adTimes" )
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    parent.resume(
                        AdEntity(loadSuccess = false, loadAdError = error, code = error.code)
                    )
                }
            }).build().loadAd(AdRequest.Builder().build())
    }
}
/**
 * 加载开屏广告
 * @param adUnitId 广告id
 */
suspend fun loadAppOpenAd(adPosition: AdPosition,adUnitId:String):AdEntity{
    // Works like the interstitial loader, but puts the result in the openAd slot of AdEntity.
    return suspendCancellableCoroutine{ parent->
        AppOpenAd.load(
            globalApp,adUnitId,AdRequest.Builder().build(),object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    parent.resume(
                        AdEntity(openAd = ad, loadSuccess = true)
                    )
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    parent.resume(
                        AdEntity(loadSuccess = false, loadAdError = error, code = error.code)
                    )
                }
            }
        )
    }
}
/**
 * 显示广告
 */
fun show(
    mark:String,
    adPosition: AdPosition,
    activity: AppCompatActivity,
    closeBlock:(() -> Unit)? = null,
    layout: FrameLayout? = null,
    nativeCallback: (() -> Unit)? = null){
    // When isReferTrue() holds, the mark check is skipped. Otherwise the mark must be found in the
    // result of readShowAdConfiguration().
    logAd(adPosition,"",isReferTrue().toString())
    if(!isReferTrue()){
        if(readShowAdConfiguration().indexOf(mark) == -1){
            logAd(adPosition,"","giving up showing ad")
            // closeBlock runs at once so the caller's flow continues even though no ad is shown.
            closeBlock?.invoke()
            return
        }else{
            logAd(adPosition,"","showing adaaa")
        }
    }

    // layout and nativeCallback are used only for native ads, and closeBlock only for the
    // full-screen types.
    when(adPosition){
        AdPosition.InterstitialAd->{
            showInterstitialAd(mark, adPosition, activity, closeBlock)
        }
        AdPosition.NativeAd->{
            showNativeAd(mark, adPosition, activity, layout, nativeCallback)
        }
        AdPosition.AppOpenAd->{
            showOpenAd(mark, adPosition, activity, closeBlock)
        }
    }

}

fun showOpenAd(
    mark:String,
    adPosition: AdPosition,
    activity: AppCompatActivity,
    closeBlock: (() -> Unit)?,){
    // If the activity is not resumed, nothing happens: closeBlock is not invoked and no refill
    // request is made.
    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
        get(adPosition)?.let {
            // The counter belongs to this one display. A second click on the same ad marks the
            // user invalid, for example click 1 gives 1 and click 2 gives 2, which reaches the
            // limit of 2.
            var clickTimes = 0
            val openAd = it.openAd
            // The entry was already removed by get, so a wrong-typed entry is lost, and this path
            // issues no new request.
            if (openAd == null){
                closeBlock?.invoke()
                return
            }
            openAd.fullScreenContentCallback = object : FullScreenContentCallback(){
                override fun onAdClicked() {
                    super.onAdClicked()
                    SavedData.instance.addClickAdTimes()
                    val adTimes = SavedData.instance.getInt("click_ad_times")
                    logAd(adPosition,"","ad show times is $adTimes" )

                    clickTimes++
                    if(clickTimes>=2){
                        //用户作废
                        SavedData.instance.setUserInvalid()
                    }

                }
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // closeBlock runs after either a dismissal or a failed show, so the caller
                    // resumes in both cases.
                    closeBlock?.invoke()
                }
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    super.onAdFailedToShowFullScreenContent(error)
                    closeBlock?.invoke()
                }
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // The persisted show count rises only when the SDK confirms the ad actually
                    // appeared.
                    SavedData.instance.addShowAdTimes()
                    val adTimes = SavedData.instance.getInt("show_ad_times")
                    logAd(adPosition,"","ad show times is $adTimes" )

                }
            }
            // The callback is assigned before show so that no full-screen event is missed.
            openAd.show(activity)
            //下一个广告开始请求
            request(AdPosition.AppOpenAd)
            return
        }
        // Reached when get returned null because the cache was empty, expired or limited: the
        // caller continues and a load is started.
        closeBlock?.invoke()
        request(AdPosition.AppOpenAd)
    }
}

fun showInterstitialAd(mark:String,
                               adPosition: AdPosition,
                               activity: AppCompatActivity,
                               closeBlock: (() -> Unit)?){
    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
        //获取广告缓存
        get(adPosition)?.let {
            var clickTimes = 0
            val interstitialAd = it.interstitialAd
            if (interstitialAd == null){
                closeBlock?.invoke()
                return
            }
            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback(){
                override fun onAdClicked() {
                    super.onAdClicked()
                    SavedData.instance.addClickAdTimes()
                    val adTimes = SavedData.instance.getInt("click_ad_times")
                    logAd(adPosition,"","ad show times is $adTimes" )
                    clickTimes++
                    if(clickTimes>=2){
                        //用户作废
                        SavedData.instance.setUserInvalid()
                    }
                    // keepAd is only set here, and only for a click during the
                    // "vpn_ping_step_complete" display while the VPN is connected.
                    if(mark == "vpn_ping_step_complete" && VPNManager.state == BaseService.State.Connected){
                        keepAd = true
                    }
                }
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    closeBlock?.invoke()
                }
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    super.onAdFailedToShowFullScreenContent(error)
                    closeBlock?.invoke()
                }
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    SavedData.instance.addShowAdTimes()
                    val adTimes = SavedData.instance.getInt("show_ad_times")
                    logAd(adPosition,"","ad show times is $adTimes" )
                }
            }
            interstitialAd.show(activity)
            //下一个广告开始请求
            request(AdPosition.InterstitialAd)
            return
        }
        closeBlock?.invoke()
        // Same fallback as for app-open ads: close at once and start loading an interstitial.
        request(AdPosition.InterstitialAd)
    }
}

fun showNativeAd(mark:String,
                          position: AdPosition,
                          activity: AppCompatActivity,
                          layout: FrameLayout?,
                          nativeCallback: (() -> Unit)?){
    if(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
        get(position)?.let {
            // A missing native ad or a null layout returns silently, with no callback and no
            // refill. The cached entry has already been consumed.
            val nativeAd = it.nativeAd?:return
            layout?: return
            // MainActivity gets the small layout with no media image and does not request a
            // replacement afterwards. Every other activity gets the large layout and triggers a
            // new native load.
            when(activity){
                //Main原生广告特殊处理
                is MainActivity->{
                    val inflater: LayoutInflater = activity.layoutInflater
                    // The view is inflated without a parent and attached to layout further down.
                    val adView = inflater.inflate(R.layout.include_small_size_native_ad,null) as NativeAdView
                    adView.headlineView = adView.findViewById<TextView>(R.id.tv_title)
                    adView.iconView = adView.findViewById<ImageView>(R.id.iv_small)
                    adView.bodyView = adView.findViewById<TextView>(R.id.tv_desc)
                    adView.storeView = adView.findViewById<TextView>(R.id.tv_btn)

                    (adView.headlineView as? TextView)?.text = nativeAd.headline
                    (adView.bodyView as? TextView)?.text = nativeAd.body

                    (adView.iconView as? ImageView)?.setImageDrawable(
                        nativeAd.icon?.drawable
                    )

                    // setNativeAd comes after the asset views are assigned and filled, so the SDK
                    // can track impressions and clicks on those views.
                    adView.setNativeAd(nativeAd)
                    // Clearing the container first keeps at most one ad view in it.
                    layout.removeAllViews()
                    layout.addView(adView)

                    SavedData.instance.addShowAdTimes()
                    val adTimes = SavedData.instance.getInt("show_ad_times")
                    logAd(position,"","ad show times is $adTimes" )

                    nativeCallback?.invoke()
                }
                else -> {
                    val inflater: LayoutInflater = activity.layoutInflater
                    val adView = inflater.inflate(R.layout.include_large_size_native_ad, null) as NativeAdView
                    adView.headlineView = adView.findViewById<TextView>(R.id.tv_title)
                    adView.iconView = adView.findViewById<ImageView>(R.id.iv_small)
                    adView.bodyView = adView.findViewById<TextView>(R.id.tv_desc)
                    adView.storeView = adView.findViewById<TextView>(R.id.tv_btn)
                    adView.imageView = adView.findViewById<ImageView>(R.id.iv_large)
                    (adView.headlineView as? TextView)?.text = nativeAd.headline
                    (adView.bodyView as? TextView)?.text = nativeAd.body

                    (adView.iconView as? ImageView)?.setImageDrawable(
                        nativeAd.icon?.drawable
                    )

                    var nativeIcon:Drawable? =null
                    // Only the first image is used. With an empty list the large image view gets a
                    // null drawable and stays blank.
                    if (nativeAd.images.isNotEmpty()){
                        nativeIcon = nativeAd.images[0].drawable
                    }
                    (adView.imageView as? ImageView)?.setImageDrawable(nativeIcon)
                    adView.setNativeAd(nativeAd)
                    layout.removeAllViews()
                    layout.addView(adView)

                    SavedData.instance.addShowAdTimes()
                    val adTimes = SavedData.instance.getInt("show_ad_times")
                    logAd(position,"","ad show times is $adTimes" )

                    // nativeCallback runs only after the ad view is attached.
                    nativeCallback?.invoke()
                    //下一个广告开始请求
                    request(AdPosition.NativeAd)
                }
            }
            return
        }
        // With no usable cache entry, a load is started, but nativeCallback is not invoked.
        request(AdPosition.NativeAd)
    }
}

/**
 * Each cached entry is handed out at most once, because a hit removes it. Null is returned when
 * ads are limited (the cache is left as is), when the entry expired (it is dropped) or when the
 * slot is empty.
 */
fun get(position: AdPosition):AdEntity?{
    logAd(position, "",  "prepare get ad  from cache")
    if(!SavedData.instance.canShowAd()){
        logAd(position, "",  "get ad data is limited")
        return null
    }
    //获取广告缓存
    val adEntity = AdCache.get(position)
    // Expired entries are removed here so that the next request is not stopped by its cache check.
    if(adEntity != null && adEntity.isExpired()){
        logAd(position, "",  "remove timeout ad data")
        AdCache.remove(position)
        return null
    }
    adEntity?.let {
        // Removing the entry on a hit means a second get before a new load returns null.
        AdCache.remove(position)
        logAd(position, "",  "return ad data from ad cache")
    }?:logAd(position, "",  "ad cache is empty and give up showing ad!")
    return adEntity
}
