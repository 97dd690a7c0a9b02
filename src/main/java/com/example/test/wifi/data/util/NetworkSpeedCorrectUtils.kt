package com.example.test.wifi.data.util

/**
 * Keeps the three most recent speeds and reports the middle one, which damps single spikes and
 * drops but follows a lasting change.
 */
class NetworkSpeedCorrectUtils {

    private val speedArr = floatArrayOf(0F, 0F, 0F)

    private var filledSize = 0

    private var firstFillAll = false

    /**
     * Returns 0 for each of the first three samples; the fourth call returns their median without
     * storing the fourth value.
     */
    fun fillSpeedArr(current: Float): Float {

        if (filledSize < speedArr.size) {
            speedArr[filledSize] = current
            filledSize++

            return 0F
        } else if (filledSize == speedArr.size && !firstFillAll) {
            firstFillAll = true

            return speedArr.sorted()[1]
        } else {
            // Replaces the oldest sample, the slots being filled in turn; for 9, 1, 5, a 7 replaces
            // the 9 and the result is 5.
            speedArr[filledSize++ % speedArr.size] = current
        }

        return speedArr.sorted()[1]
    }

}
