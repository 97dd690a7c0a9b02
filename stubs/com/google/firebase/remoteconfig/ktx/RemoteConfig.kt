/* Stand-in for Firebase Remote Config's Kotlin extension (Firebase is not served here). */
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

private val remoteConfigInstance = FirebaseRemoteConfig()

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = remoteConfigInstance
