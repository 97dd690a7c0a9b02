package com.example.test.wifi.data.entity

/**
 * The project's own pair: unlike kotlin.Pair its second value can be replaced, as the information
 * rows fill their values in after the list is shown.
 */
data class Pair<A, B>(val first: A, var second: B)
