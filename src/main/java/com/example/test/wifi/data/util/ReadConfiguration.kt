/*
 * Loads the ad slot settings and the VPN server list from Base64-encoded JSON remote config
 * values, falling back to bundled asset files when reading or parsing fails. The ad display list
 * is read only from an asset. All parsing shares one Gson instance, and asset text is read line by
 * line through readLocalAssetsRes. The parsed ad configuration is then reordered in place by
 * reflection so that every list of slots runs from highest to lowest priority.
 */
package com.example.test.wifi.data.util

import android.util.Base64
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.entity.AdConfiguration
import com.example.test.wifi.data.entity.AdConfigurationItem
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Created on first use and then shared by every parse and serialisation below.
 */
val gson by lazy { Gson() }

/**
 * Remote value "unique_ad" is Base64 JSON; on a null parse result or any exception the bundled
 * asset is used instead. Either way the ad slots come sorted by priority.
 */
fun readAdConfiguration() = runCatching {
    val adContent =
        String(Base64.decode(Firebase.remoteConfig.getString("unique_ad"), Base64.NO_WRAP))

    (gson.fromJson(adContent, AdConfiguration::class.java)
        ?: gson.fromJson(readLocalAssetsRes("ad_config.json"), AdConfiguration::class.java)).also { sortAdConfiguration(it) }
}.getOrElse {
    it.printStackTrace()
    gson.fromJson(readLocalAssetsRes("ad_config.json"), AdConfiguration::class.java).also { sortAdConfiguration(it) }
}

fun readVPNServerConfiguration(): List<VPNServerEntity> {
    val type = object : TypeToken<List<VPNServerEntity>>() {}.type
    // An exception while decoding or parsing the remote "server" value leads to the bundled server
    // asset being parsed instead.
    return runCatching<List<VPNServerEntity>> {
        gson.fromJson(
            String(Base64.decode(Firebase.remoteConfig.getString("server"), Base64.NO_WRAP)),
            type
        )
    }.getOrElse {
        it.printStackTrace()
        gson.fromJson(readLocalAssetsRes("vpn_server_config.json"), type)
    }
}

/**
 * Both branches parse the same asset and log it under different event names, so a second failure
 * is thrown to the caller.
 */
fun readShowAdConfiguration(): List<String> {

    val type = object : TypeToken<List<String>>() {}.type
    return runCatching {
        gson.fromJson<List<String>>(readLocalAssetsRes("show_ad_config.json"), type).also {
            logEvent("controller", gson.toJson(it))
        }
    }.getOrElse {
        it.printStackTrace()
        gson.fromJson<List<String>>(readLocalAssetsRes("show_ad_config.json"), type).also {
            logEvent(
                "controller1",
                gson.toJson(it)
            )
        }
    }
}

/**
 * Lines are joined without line breaks, which JSON tolerates; any failure returns null, and the
 * readers are closed in the finally block on both paths.
 */
fun readLocalAssetsRes(fileName: String): String? {
    var inputStream: InputStream? = null
    var inputStreamReader: InputStreamReader? = null
    var bufferedReader: BufferedReader? = null
    try {
        inputStream = globalApp.assets.open(fileName)
        inputStreamReader = InputStreamReader(inputStream)
        bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        var line: String? = ""
        while (bufferedReader.readLine().also { line = it } != null) {
            stringBuilder.append(line)
        }
        return stringBuilder.toString()
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        close(bufferedReader, inputStreamReader, inputStream)
    }
    return null
}

/**
 * Null entries are skipped, and an exception from closing one stream is swallowed so the rest
 * still close.
 */
fun close(vararg it: Closeable?) {
    it.forEach {
        runCatching { it?.close() }
    }
}

/**
 * Int fields are skipped, and every list field with more than one item is sorted by descending
 * priority, so priorities 1, 3, 2 become 3, 2, 1.
 */
fun sortAdConfiguration(adConfiguration: AdConfiguration?) {
    // 通过反射将每个广告位列表按优先级从高到低排序
    adConfiguration?.run {
        AdConfiguration::class.java.declaredFields.forEach {
            it.isAccessible = true
            when (val obj = it.get(this)) {
                is Int -> return@forEach
                is MutableList<*> -> {
                    if (obj.size > 1) {
                        // The cast assumes every list field holds AdConfigurationItem entries.
                        obj as MutableList<AdConfigurationItem>
                        obj.sortWith(Comparator { o1, o2 ->
                            return@Comparator compareValues(o2.priority, o1.priority)
                        })
                    }
                }
            }
            it.isAccessible = false
        }
    }
}
