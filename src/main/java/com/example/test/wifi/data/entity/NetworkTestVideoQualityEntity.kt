/*
 * A named video-quality item whose drawable defaults to the unavailable shape.
 */
package com.example.test.wifi.data.entity

import com.data.black.lop.R

class NetworkTestVideoQualityEntity(
    val name: String,
    var drawableRes: Int = R.drawable.shape_network_test_video_quality_unavaliable
) {}
