/* Stand-in for Google Mobile Ads' request (an ad service, not served here). */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
