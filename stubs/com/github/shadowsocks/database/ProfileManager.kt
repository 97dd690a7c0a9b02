/* Stand-in for the shadowsocks library's profile store (not served here): profiles in memory. */
package com.github.shadowsocks.database

object ProfileManager {
    private val profiles = linkedMapOf<Long, Profile>()
    private var nextId = 1L

    fun createProfile(profile: Profile = Profile()): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    fun updateProfile(profile: Profile) {
        profiles[profile.id] = profile
    }

    fun getProfile(id: Long): Profile? = profiles[id]

    fun clear() = profiles.clear()
}
