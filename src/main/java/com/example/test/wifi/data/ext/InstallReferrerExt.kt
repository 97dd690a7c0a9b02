/*
 * Suspends until the Play install referrer client finishes setup, then resumes with the referrer
 * string, or with null on any failure. Every outcome goes through one closing block that resumes
 * the caller and ends the client connection. isReferTrue separately requires both a saved
 * "got_referrer" flag and the app's isReferrer property.
 */
package com.example.test.wifi.data.ext

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.util.SavedData
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun getInstallReferrerString(): String? {
    return suspendCancellableCoroutine { callback ->
        val referrerClient = InstallReferrerClient.newBuilder(globalApp).build()

        // The isActive check matters because more than one callback can arrive, such as a
        // disconnect after setup has finished. Resuming an already resumed continuation would
        // throw, so only the first result counts.
        val closeBlock: (String?) -> Unit = {
            if (callback.isActive) {
                callback.resume(it)
            }
            runCatching { referrerClient.endConnection() }
        }

        try {
            referrerClient.startConnection(
                    object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            when (responseCode) {
                                InstallReferrerClient.InstallReferrerResponse.OK -> {
                                    try {
                                        log(referrerTAG, referrerClient.installReferrer.installReferrer)
                                        // This reads the referrer details from the service a
                                        // second time, after the logging call above.
                                        closeBlock(referrerClient.installReferrer.installReferrer)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        closeBlock(null)
                                    }
                                }
                                // Every other response code (not supported, unavailable,
                                // developer or permission error, disconnected) resumes with null.
                                else -> {
                                    closeBlock(null)
                                }
                            }
                        }

                        override fun onInstallReferrerServiceDisconnected() {
                            closeBlock(null)
                        }
                    })
        } catch (e: Throwable) {
            e.printStackTrace()
            // If startConnection itself throws, the caller still resumes with null instead of
            // hanging.
            closeBlock(null)
        }
    }
}

val referrerTAG by lazy { "referrer" }

fun isReferTrue(): Boolean =
        SavedData.instance.getBoolean("got_referrer", false) && globalApp.isReferrer
