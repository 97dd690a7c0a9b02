/* Stand-in for the shadowsocks library's server profile (the library is not served here). */
package com.github.shadowsocks.database

class Profile(var id: Long = 0) {
    var name: String? = ""
    var host: String = ""
    var remotePort: Int = 8388
    var password: String = ""
    var method: String = ""
    var bypass: Boolean = false
    var proxyApps: Boolean = false
    var individual: String = ""
}
