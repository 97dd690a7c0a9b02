/*
 * Lists VPN servers and returns the one the user picks to the calling activity as a RESULT_OK
 * intent with the server under "server". The adapter reports item taps to clickCallback, which
 * sets the result and finishes this page. onResume handles the return from the background the same
 * way as the result page, but shows no ad.
 */
package com.example.test.wifi.data.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.data.black.lop.R
import com.example.test.wifi.data.adapter.VPNServerListAdapter
import com.example.test.wifi.data.base.BaseActivity
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.canSingleClick
import com.example.test.wifi.data.widget.VPNServerItemDecoration
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX

import kotlinx.coroutines.delay

/**
 * VPN Location 选择页面
 */
class VPNLocationActivity : BaseActivity(), View.OnClickListener {

    /**
     * lazy creates the adapter on first access in onCreate, with clickCallback already bound as
     * its item listener.
     */
    private val adapter by lazy { VPNServerListAdapter(::clickCallback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn_location)
        UltimateBarX.addStatusBarTopPadding(findViewById<View>(R.id.title_bar))

        findViewById<RecyclerView>(R.id.rv_servers).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_servers).addItemDecoration(VPNServerItemDecoration())
        // Pull-to-refresh is turned off; the layout is kept only as a container for the list.
        findViewById<SwipeRefreshLayout>(R.id.srl).isEnabled = false

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    /**
     * Only the back icon is registered with this listener, so any accepted click closes the page
     * without setting a result.
     */
    override fun onClick(view: View) {
        if (view.canSingleClick) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isBackground) {
            if (isShownLoading) {
                isBackground = false
                isShownLoading = false
                showVPNPromptDialog()
            } else {
                isShownLoading = true
            }
        }
    }

    private fun clickCallback(data: VPNServerEntity) {
        // launchWhenResumed holds back the result until the page is resumed. The 250 ms delay runs
        // before setResult and finish.
        lifecycleScope.launchWhenResumed {
            delay(250)
            setResult(RESULT_OK, Intent().apply {
                putExtra("server", data)
            })
            finish()
        }
    }

}
