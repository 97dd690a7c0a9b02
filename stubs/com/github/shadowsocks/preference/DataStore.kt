/* Stand-in for the shadowsocks library's preference store (the library is not served here). */
package com.github.shadowsocks.preference

import android.content.Context
import com.github.shadowsocks.Core

object DataStore {
    val publicStore: PublicStore = PublicStore()

    class PublicStore {
        fun putLong(key: String, value: Long) =
            Core.app.getSharedPreferences("shadowsocks", Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }
}
