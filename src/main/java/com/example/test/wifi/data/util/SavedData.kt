/*
 * Wraps the default MMKV store for typed reads and writes, and keeps per-day ad show and click
 * counters plus a 48-hour invalid-user mark on top of it. The counters share one stored yyyyMMdd
 * day string. Each counter method compares today's string with it and resets the counters when
 * they differ, so a new day is only noticed on the next call. canShowAd combines that reset, the
 * invalid-user mark and the configured daily limits.
 */
package com.example.test.wifi.data.util

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

class SavedData {
    private val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
    private val mmkv = MMKV.defaultMMKV()
    companion object {
        val instance = SavedData()
    }
    /**
     * Dispatches on the runtime type, and a value of any unlisted type is not written. Null
     * matches the nullable Parcelable branch.
     */
    fun save(key: String, value: Any?) {
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Double -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            is ByteArray -> mmkv.encode(key, value)
            is MutableSet<*> -> mmkv.encode(key, value as? MutableSet<String>)
            is Parcelable? -> mmkv.encode(key, value)
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return mmkv.decodeBool(key, default)
    }

    fun getInt(key: String, default: Int = 0): Int {
        return mmkv.decodeInt(key, default)
    }

    fun getLong(key: String, default: Long = 0): Long {
        return mmkv.decodeLong(key, default)
    }

    fun getString(key: String, default: String = ""): String? {
        return mmkv.decodeString(key, default)
    }

    private val timeFlag = "time"
    private val clickNumberFlag = "click_ad_times"
    private val showNumberFlag = "show_ad_times"

    fun addClickAdTimes() {
        val date = simpleDateFormat.format(Date(System.currentTimeMillis()))
        val isToday = date == getString(timeFlag)
        // On a new day both counters restart at 1, not only the one being incremented.
        if (!isToday) {
            save(timeFlag, date)
            save(clickNumberFlag, 1)
            save(showNumberFlag, 1)
        } else {
            val old = getInt(clickNumberFlag)
            save(clickNumberFlag, old + 1)
        }
    }

    fun addShowAdTimes() {
        val date = simpleDateFormat.format(Date(System.currentTimeMillis()))
        val isToday = date == getString(timeFlag)
        if (!isToday) {
            save(timeFlag, date)
            save(clickNumberFlag, 1)
            save(showNumberFlag, 1)
        } else {
            val old = getInt(showNumberFlag)
            save(showNumberFlag, old + 1)
        }
    }

    fun canShowAd(): Boolean {
        val date = simpleDateFormat.format(Date(System.currentTimeMillis()))
        val isToday = date == getString(timeFlag)
        // Here a new day resets both counters to 0, while the add methods start them at 1.
        if (!isToday) {
            save(clickNumberFlag, 0)
            save(showNumberFlag, 0)
            save(timeFlag, date)
        }

        if (isInvalidUser()) {
            return false
        }

        val adConfiguration = readAdConfiguration()
        // When readAdConfiguration returns null, both limits fall back to 100. For example, 100
        // shows today with no configuration returns false.
        if (getInt(showNumberFlag) >= (adConfiguration?.everydayMaxShowTimes ?: 100)) {
            return false
        }
        if (getInt(clickNumberFlag) >= (adConfiguration?.everydayMaxClickTimes ?: 100)) {
            return false
        }
        return true
    }

    private val invalidUserTimestamp = "invalid_user_timestamp"

    /**
     * 是否是无效用户
     *
     * 保存上次设置的时间
     * 如果没设置，默认是0
     * 判断当前时间和上次设置是否间隔小于48小时，小于则为无效用户
     *
     */
    fun setUserInvalid() {
        save(invalidUserTimestamp, System.currentTimeMillis())
    }

    fun isInvalidUser(): Boolean {
        val time = getLong(invalidUserTimestamp)
        // With nothing saved the time is 0, so elapsed is the full epoch time and the user counts
        // as valid. Because of abs, a timestamp up to 48 hours in the future also counts as
        // invalid. For example, a user marked at T and checked at T+47h gives true, and at T+49h
        // gives false.
        val elapsed = abs(System.currentTimeMillis() - time)
        return elapsed < 48 * 60 * 60 * 1000L
    }
}
