/*
 * Shared helpers: a main-looper Handler, an infix builder for the app's own Pair type, a
 * class-name TAG, dp and sp to pixel conversion from the app's display metrics, and one app-wide
 * main-thread coroutine scope.
 */
package com.example.test.wifi.data.ext

import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.entity.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * In this package, a to b builds the entity Pair rather than kotlin.Pair.
 */
infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

val Any.TAG: String
    get() = this::class.java.simpleName

val Float.dp2px: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        globalApp.resources.displayMetrics
    )

val Float.sp2px: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        globalApp.resources.displayMetrics
    )

val mainScope: CoroutineScope = MainScope()
