package com.example.test.wifi.data.base

/**
 * Set only in the main process in MyApp.onCreate; reading it in any other process throws.
 */
lateinit var globalApp: MyApp
