/* Stand-in for the shadowsocks library's service interface (the library is not served here). */
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /** The ordinal of the service's BaseService.State. */
    val state: Int
}
