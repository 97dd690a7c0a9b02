/*
 * A click is allowed only after more than 1000 ms since the stored time, which is 0 when no time
 * is stored.
 */
package com.example.test.wifi.data.ext

import android.view.View
import com.data.black.lop.R

val View.canSingleClick: Boolean
    get() = System.currentTimeMillis() - lastClickTime >
            1000

val View.lastClickTime: Long
    get() = getTag(R.id.singleClickId) as? Long ?: 0
