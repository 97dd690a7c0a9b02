/*
 * Reports the navigation bar height from UltimateBarX, treating 60 or less as no bar.
 */
package com.example.test.wifi.data.ext

import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX

/**
 * 获取底部导航栏的高度
 *
 * @return 底部导航栏高度
 */
fun getNavigationBarHeight(): Int {
    val navigationBarHeight = UltimateBarX.getNavigationBarHeight()
    return if (navigationBarHeight <= 60) 0 else navigationBarHeight
}
