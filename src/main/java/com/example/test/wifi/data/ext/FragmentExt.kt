package com.example.test.wifi.data.ext

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.test.wifi.data.base.BaseFragment

fun Fragment.toast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Only BaseFragment exposes attachActivity; other fragments show nothing.
    if(this is BaseFragment){
        this.attachActivity.toast(content,duration)
    }
}
