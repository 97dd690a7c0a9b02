/*
 * Base fragment that logs every lifecycle callback through logE under TAG. It stores the host
 * activity and offers subclasses a page name and a lazily created Firebase Analytics handle.
 * onCreateView returns super's result, so subclasses supply their own view.
 */
package com.example.test.wifi.data.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.test.wifi.data.ext.TAG
import com.example.test.wifi.data.ext.logE
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

open class BaseFragment : Fragment() {

    /**
     * Simple class name of the runtime subclass.
     */
    val mPageName: String by lazy {
        javaClass.simpleName
    }
    var isShownLoading: Boolean = false
    var isBackground: Boolean = false
    var delayGotoNextActivity: Boolean = false

    val firebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    lateinit var attachActivity: AppCompatActivity

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws if the host is not an AppCompatActivity; attachActivity can be read only
        // after this runs.
        attachActivity = activity as AppCompatActivity
        logE(TAG, "onAttach")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logE(TAG, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logE(TAG, "onViewCreated")
    }

    override fun onStart() {
        super.onStart()
        logE(TAG, "onStart")
    }

    override fun onResume() {
        super.onResume()
        logE(TAG, "onResume")
    }

    override fun onPause() {
        super.onPause()
        logE(TAG, "onPause")
    }

    override fun onStop() {
        super.onStop()
        logE(TAG, "onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logE(TAG, "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        logE(TAG, "onDestroy")

    }

    override fun onDetach() {
        super.onDetach()
        logE(TAG, "onDetach")

    }

}
