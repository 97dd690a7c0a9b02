/*
 * Stand-in for Firebase Remote Config (a Google service, not served here). With no server the
 * fetch fails and every key reads as remote config's empty default, so the app uses its assets.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig {
    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(IOException("no remote config server here"))

    fun getString(key: String): String = ""
}
