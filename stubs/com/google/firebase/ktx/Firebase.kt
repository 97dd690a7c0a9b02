/*
 * Stand-in for Firebase's Kotlin entry point (Firebase is a Google service and is not served
 * here). The analytics and remote config stand-ins hang off it as extensions.
 */
package com.google.firebase.ktx

import android.content.Context

object Firebase

/** Without the Google service there is nothing to set up. */
fun Firebase.initialize(context: Context) = Unit
