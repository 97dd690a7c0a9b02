/* Stand-in for Google Mobile Ads' errors (an ad service, not served here). */
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String = "stand-in")

class LoadAdError(code: Int, message: String) : AdError(code, message)
