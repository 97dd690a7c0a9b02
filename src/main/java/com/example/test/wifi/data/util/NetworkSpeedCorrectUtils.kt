package com.example.test.wifi.data.util

/**
 * Keeps three recent speeds sorted low to high and reports the middle one, which damps single
 * spikes and drops.
 */
class NetworkSpeedCorrectUtils {

    private val speedArr = floatArrayOf(0F, 0F, 0F)

    private var filledSize = 0

    private var firstFillAll = false

    /**
     * Returns 0 for each of the first three samples; the fourth call sorts the buffer and returns
     * its median without storing the fourth value.
     */
    fun fillSpeedArr(current: Float): Float {

        if (filledSize < speedArr.size) {
            speedArr[filledSize] = current
            filledSize++

            return 0F
        } else if (filledSize == speedArr.size && !firstFillAll) {
            speedArr.sort()
            firstFillAll = true

            return speedArr[1]
        } else {
            // Replaces one slot so the buffer stays ordered; for [1, 5, 9], a 7 replaces the 5 and
            // the result is 7.
            if (current >= speedArr[2]) {
                speedArr[2] = current
            } else if (current < speedArr[0]) {
                speedArr[0] = current
            } else if (current > speedArr[1]) {
                speedArr[1] = current
            } else {
                speedArr[0] = current
            }
        }

        return speedArr[1]
    }

}
