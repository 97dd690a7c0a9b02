/*
 * Stand-in for MMKV (served only with Android-native libraries, which the JVM cannot load): the
 * key-value store hands its storage on to Android's SharedPreferences, so values persist.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor() {
    companion object {
        private lateinit var context: Context

        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        fun defaultMMKV(): MMKV = MMKV()
    }

    /** Looked up on each call, so the store follows the context of the latest initialize. */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)

    private fun put(block: SharedPreferences.Editor.() -> Unit): Boolean = prefs.edit().apply(block).commit()

    fun encode(key: String, value: Boolean) = put { putBoolean(key, value) }
    fun encode(key: String, value: Int) = put { putInt(key, value) }
    fun encode(key: String, value: Long) = put { putLong(key, value) }
    fun encode(key: String, value: Float) = put { putFloat(key, value) }
    fun encode(key: String, value: Double) = put { putLong(key, value.toRawBits()) }
    fun encode(key: String, value: String?) = put { putString(key, value) }
    fun encode(key: String, value: Set<String>?) = put { putStringSet(key, value) }
    fun encode(key: String, value: ByteArray?) =
        put { putString(key, value?.let { Base64.encodeToString(it, Base64.NO_WRAP) }) }

    fun encode(key: String, value: Parcelable?) = encode(key, value?.let {
        val parcel = Parcel.obtain()
        try {
            it.writeToParcel(parcel, 0)
            parcel.marshall()
        } finally {
            parcel.recycle()
        }
    })

    /**
     * Reading a key stored under another type throws ClassCastException from SharedPreferences,
     * whereas MMKV reads the stored bytes without checking their type.
     */
    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)
    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)
    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)
    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)
}
