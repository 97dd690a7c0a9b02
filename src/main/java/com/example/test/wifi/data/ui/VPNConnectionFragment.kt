/*
 * Runs the VPN home screen: a connect/disconnect button, the server picker, the result page and
 * native and interstitial ads, all on top of the shadowsocks Core service and the shared
 * VPNManager. A tap goes through onClick, which either starts realConnect or disconnectServer.
 * realConnect picks a server, starts a profile and waits at least 5 s; the connecting step then
 * leads to the result page. disconnectServer prefetches an ad and then stops the service. State
 * changes from the service arrive in update, because the fragment observes VPNManager.observable;
 * Stopped ends the operation and, unless isAutoStop is set, shows an ad and opens the result page.
 * The operating flag blocks overlapping taps, and loadVPNServerData refills
 * VPNServerListAdapter.servers with a "Smart Server" entry placed at index 0.
 */
package com.example.test.wifi.data.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.data.black.lop.R
import com.example.test.wifi.data.ad.AdPosition
import com.example.test.wifi.data.ad.request
import com.example.test.wifi.data.ad.show
import com.example.test.wifi.data.adapter.VPNServerListAdapter
import com.example.test.wifi.data.base.BaseFragment
import com.example.test.wifi.data.base.globalApp
import com.example.test.wifi.data.cache.AdCache
import com.example.test.wifi.data.entity.VPNServerEntity
import com.example.test.wifi.data.ext.isReferTrue
import com.example.test.wifi.data.ext.isScreenOn
import com.example.test.wifi.data.ext.logEvent
import com.example.test.wifi.data.ext.ping
import com.example.test.wifi.data.ext.toast
import com.example.test.wifi.data.util.NetworkUtils
import com.example.test.wifi.data.util.readVPNServerConfiguration
import com.example.test.wifi.data.util.setCountryFlagForServers
import com.example.test.wifi.data.vpn.PingUtil
import com.example.test.wifi.data.vpn.VPNManager
import com.example.test.wifi.data.widget.VPNConnectionButton
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore

import java.util.Observable
import java.util.Observer

import kotlin.random.Random

import kotlinx.android.synthetic.main.fragment_vpn_connection.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VPNConnectionFragment : BaseFragment(), View.OnClickListener,
    VPNConnectionButton.OnStateChangeListener, Observer {

    companion object {
        /**
         * Passed to startActivityForResult when VPNLocationActivity opens; the chosen server comes
         * back in onActivityResult.
         */
        const val CHOOSE_SERVER_REQUEST_CODE = 0x00

        /**
         * Lives in the companion, so all instances share it; it holds the time the native ad was
         * last shown and limits a new native show to once every 10.5 s.
         */
        private var lastShowTime = 0L

        /**
         * 加载服务器数据的类型：1-初始化获取，2-打开服务器列表时获取
         */
        const val GET_SERVER_FOR_INIT = 1
        const val GET_SERVER_FOR_LIST = 2
    }

    /**
     * Holds the job of realConnect or of startConnectingStep, whichever started last; onPause
     * cancels it while it is active and stops the service.
     */
    private var conJob: Job? = null

    /**
     * Disconnect flow; onPause cancels it while it is active.
     */
    private var disconJob: Job? = null


    /**
     * When true, the Stopped branch of update only resets the UI, with no interstitial or result
     * page. It is set by onPause mid-connect, by a connect that finishes while the app is in the
     * background, and by a server switch; only disconnectServer clears it.
     */
    var isAutoStop = false

    /**
     * 是否正在连接或断开
     */
    var operating = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        layoutInflater.inflate(R.layout.fragment_vpn_connection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view_server_container.setOnClickListener(this)
        connection_btn.setOnClickListener(this)
        connection_btn.stateChangeListener = this
        // Paired with deleteObserver in onDetach and onDestroy.
        VPNManager.observable.addObserver(this)
        // The default GET_SERVER_FOR_INIT fills the adapter list and makes the Smart Server entry
        // the target.
        loadVPNServerData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //选择server
            R.id.view_server_container -> {
                //防止快速点击
                if (operating) return
                // Refreshes the list before VPNManager.targetServer is changed by the picker's
                // result.
                loadVPNServerData(GET_SERVER_FOR_LIST)
            }
            // 引导开启权限
            R.id.connection_btn -> {
                // Casts the host to MainActivity; any other host throws ClassCastException.
                val activity = attachActivity as MainActivity
                // The permission check comes before the operating guard, so a tap can always ask
                // for permission.
                if (activity.isNeedApplyVPNPermission()) {
                    activity.applyVPNPermission()
                    return
                }

                //需要处理有网络跟没网络的两种情况
                if(operating) return
                // Idle and Stopped start a connect; every other service state is handled as a
                // disconnect.
                when (VPNManager.state) {
                    BaseService.State.Idle, BaseService.State.Stopped -> {
                        //有网络 实际连接方法
                        if (NetworkUtils.checkNetworkAvailable()) {
                            operating = true
                            // START_PING and CONNECTING play the connecting animation and
                            // DISCONNECTING the disconnecting one in onStateChange.
                            connection_btn.updateState(VPNConnectionButton.State.START_PING)
                            realConnect()
                        } else {
                            //没网络
                            toast("You need to turn on the network first.")
                        }
                    }
                    //其他状态做断开处理
                    else -> {
                        //find_ten 主动触发断开
                        firebaseAnalytics.logEvent("find_ten_1", bundleOf())
                        logEvent(mPageName, "find_ten_1 主动触发断开连接操作")
                        operating = true
                        connection_btn.updateState(VPNConnectionButton.State.DISCONNECTING)
                        disconnectServer()
                    }
                }
            }
        }
    }

    /**
     * Only the three transitional states change the animation; other states leave it to
     * updateUiOnConnectionStateChanged.
     */
    override fun onStateChange(state: Int) {
        when (state) {
            //连接中
            VPNConnectionButton.State.CONNECTING, VPNConnectionButton.State.START_PING -> {
                lottie_animation_view.setAnimation("vpn_connecting.json")
                // Pausing and then playing restarts the newly set animation from the beginning.
                lottie_animation_view.pauseAnimation()
                lottie_animation_view.playAnimation()
            }
            //断开中
            VPNConnectionButton.State.DISCONNECTING -> {
                lottie_animation_view.setAnimation("vpn_disconnecting.json")
                lottie_animation_view.pauseAnimation()
                lottie_animation_view.playAnimation()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After the app was in the background, the first resume only sets isShownLoading. The next
        // resume refreshes the UI, logs the event, shows ads and runs any navigation deferred by
        // gotoNextActivity.
        if (isBackground) {
            operating = false

            if (isShownLoading) {
                //根据vpn是否已连接更新ui
                val isConnected: Boolean = VPNManager.state == BaseService.State.Connected
                updateUiOnConnectionStateChanged(isConnected)
                firebaseAnalytics.logEvent("find_one_4", bundleOf())
                logEvent(mPageName, "find_one_4 VPN主页展示次数，每次首页展示都打")
                isBackground = false
                isShownLoading = false
                showAdAndLoadCacheAd()

                // Set by gotoNextActivity while the app was in the background or the screen was
                // off.
                if (delayGotoNextActivity) {
                    delayGotoNextActivity = false
                    gotoNextActivity(isConnected)
                }

            } else {
                isShownLoading = true

            }
        } else {
            firebaseAnalytics.logEvent("find_one_4", bundleOf())
            logEvent(mPageName, "find_one_4 VPN主页展示次数，每次首页展示都打")

            //根据vpn是否已连接更新ui
            updateUiOnConnectionStateChanged(VPNManager.state == BaseService.State.Connected)
            showAdAndLoadCacheAd()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page mid-connect cancels the flow and frees the button; the tunnel, up or
        // still on its way up, is stopped and marked as an automatic stop so the Stopped
        // callback skips the ad and result page.
        if (conJob?.isActive == true) {
            conJob?.cancel()
            operating = false
            isAutoStop = true
            Core.stopService()
        }
        if (disconJob?.isActive == true) disconJob!!.cancel()

    }

    override fun onStop() {
        super.onStop()
        // Logs the exit event only when the whole app has gone to the background, not when another
        // of its activities covers this one.
        if(globalApp.isBackground){
            firebaseAnalytics.logEvent("find_two_1", bundleOf())
            logEvent(mPageName, "find_two_1 触发退出功能的操作")
        }
    }

    override fun onDetach() {
        super.onDetach()
        VPNManager.observable.deleteObserver(this)
    }

    /**
     * 连接上一次服务
     */
    fun autoConnect() {
        // Acts as a tap, so the permission check, the operating guard and the state switch all
        // apply; when the VPN is already connected, this disconnects it.
        onClick(connection_btn)
    }

    /**
     * 连接
     *   1.选择服务器并连接，整个过程至少持续 5s
     *   2.之后根据连接结果展示插屏广告，未连接上则提示连接失败
     */
    private fun realConnect() {
        // launchWhenResumed suspends the body while the fragment is paused; onPause also cancels
        // this job.
        conJob = lifecycleScope.launchWhenResumed {
            firebaseAnalytics.logEvent("find_two_2", bundleOf())
            logEvent(mPageName, "find_two_2 触发连接操作（进入连接的方法）")

            coroutineScope {
                // coroutineScope waits for every child, so this idle child makes the block last at
                // least 5 s, however fast the selection and startService return.
                launch { delay(5000) }

                //首先确保获取到服务器
                val selectedServer = selectedServer()

                if (selectedServer != null) {
                    //连接vpn
                    connectTargetServer()
                }
            }

            //连接vpn成功 否则提示连接错误
            if (VPNManager.state == BaseService.State.Connected) {
                show("vpn_ping_step_complete", AdPosition.InterstitialAd, attachActivity, {
                    // If the app went to the background in the meantime, the tunnel is stopped as
                    // an automatic stop, so no ad or result page follows; otherwise the connecting
                    // step runs.
                    if (globalApp.isBackground) {
                        if (VPNManager.state == BaseService.State.Connected) {
                            isAutoStop = true
                            Core.stopService()
                        }
                    } else {
                        startConnectingStep()
                        request(AdPosition.InterstitialAd)
                    }

                })
            } else {
                // Resets the button and the image before the failure toast.
                updateUiOnConnectionStateChanged(false)
                //连接错误 提示连接失败
                toast("Unfortunately, the connection failed. Please try again.", Toast.LENGTH_LONG)
                operating = false
                //连接失败，此次连接流程结束
                show("vpn_ping_step_complete", AdPosition.InterstitialAd, attachActivity, {
                    request(AdPosition.InterstitialAd)
                })
            }
        }
    }

    /**
     * 获取原生广告
     */
    private fun showAdAndLoadCacheAd() {
        //总开关未开启 则不展示广告
        if (!isReferTrue()) {
            // When isReferTrue() is false, the ad area is hidden and no ad is loaded.
            include_ad_layout.visibility = View.GONE
            return
        }

        include_ad_layout.visibility = View.VISIBLE

        // Example: last shown at 100000 ms and resumed at 108000 ms gives 8000 ≤ 10500, so only
        // the cache is refilled. lastShowTime is updated only from nativeCallback.
        if (System.currentTimeMillis() - lastShowTime > 10500L) {
            // Runs in the activity's scope; the 100 ms delay comes before the cache check.
            attachActivity.lifecycleScope.launchWhenResumed {
                delay(100)

                val adPosition = AdPosition.NativeAd
                // A cached ad is shown at once and then refilled. Otherwise the code waits for the
                // request's Job, if one is returned, and shows the ad only if the fragment is
                // still resumed.
                if (AdCache.get(adPosition) != null) {
                    show(
                        mark = "vpn_connection_home_native",
                        adPosition = adPosition,
                        activity = attachActivity,
                        layout = include_ad_layout,
                        nativeCallback = {
                            lastShowTime = System.currentTimeMillis()
                        })
                    request(adPosition)
                } else {
                    request(adPosition)?.join()
                    if (isResumed) {
                        show(
                            mark = "vpn_connection_home_native",
                            adPosition = adPosition,
                            activity = attachActivity,
                            layout = include_ad_layout,
                            nativeCallback = {
                                lastShowTime = System.currentTimeMillis()
                            })
                        request(adPosition)
                    }
                }
            }
        } else {
            val adPosition = AdPosition.NativeAd
            // Inside the throttle window it only prefetches when the cache is empty.
            if (AdCache.get(adPosition) == null) request(adPosition)
        }
    }

    /**
     * 连接状态改变
     */
    fun updateUiOnConnectionStateChanged(isConnected: Boolean) {
        if (isConnected) {
            connection_btn.updateState(VPNConnectionButton.State.CONNECTED)

            lottie_animation_view.pauseAnimation()
            // Cloning the layout XML resets every constraint to its XML default; the connected
            // state also pins the image's end to the parent's end.
            ConstraintSet().apply {
                clone(attachActivity, R.layout.fragment_vpn_connection)
                connect(R.id.lottie_animation_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                applyTo(vpn_container)
            }
            // A static image replaces the Lottie animation frame.
            lottie_animation_view.setImageResource(R.mipmap.ic_vpn_connection_fragment_connected)
        } else {
            connection_btn.updateState(VPNConnectionButton.State.DISCONNECTED)

            lottie_animation_view.pauseAnimation()
            ConstraintSet().apply {
                // Reapplying the plain XML constraints undoes the extra end constraint of the
                // connected layout.
                clone(attachActivity, R.layout.fragment_vpn_connection)
                applyTo(vpn_container)
            }
            lottie_animation_view.setImageResource(R.mipmap.ic_vpn_connection_fragment_unconnected)
        }

        //总开关关闭 这个页面就不展示广告 只做连接区分
        if (!isReferTrue()) {
            // Does the same hiding as showAdAndLoadCacheAd, because this method also runs from
            // state callbacks.
            include_ad_layout.visibility = View.GONE
        }
    }

    //连接成功后展示连接中状态，3s 后展示插屏广告，关闭后跳转结果页
    fun startConnectingStep() {
        // Storing the job in conJob lets onPause cancel this step, reset operating and stop the
        // tunnel.
        conJob = lifecycleScope.launchWhenResumed {
            connection_btn.updateState(VPNConnectionButton.State.CONNECTING)
            // The button shows CONNECTING for 3 s before the interstitial.
            delay(3000)
            // closeBlock is the only path by which a successful connect reaches the result page
            // with true.
            show(
                mark = "vpn_connection_interstitial",
                adPosition = AdPosition.InterstitialAd,
                activity = attachActivity,
                closeBlock = {
                    operating = false
                    updateUiOnConnectionStateChanged(true)
                    gotoNextActivity(true)
                    // 强弹之后二次拉取插屏广告
                    request(AdPosition.InterstitialAd)
                }
            )
        }
    }

    /**
     * 选择的服务器
     * @return 选中的服务器，智能匹配时按权重随机选择 ping 成功的服务器，没有则返回 null
     */
    fun selectedServer(): VPNServerEntity? {
        // Position 0 is the Smart Server entry added in loadVPNServerData. Any other position
        // looks up the current target's host among the pinged servers; targetServer!! requires a
        // target to be set.
        return if (VPNServerListAdapter.selectedPosition != 0) {
            PingUtil.pingSuccessList.find {
                VPNManager.targetServer!!.host == it.host
            }
        } else {
            // 智能匹配 ping 成功的 Server 按 weight 重复加入列表，根据权重做概率匹配
            val weightList = ArrayList<VPNServerEntity>()
            for (server in PingUtil.pingSuccessList) {
                val weight = server.weight
                for (i in 0 until weight) {
                    weightList.add(server)
                }
            }

            weightList.shuffled().randomOrNull(Random(System.currentTimeMillis()))?.also { server ->
                VPNManager.targetServer = VPNServerListAdapter.servers.first()
                VPNManager.targetServer?.host = server.host
                VPNManager.targetServer?.port = server.port
                VPNManager.targetServer?.protocol = server.protocol
                VPNManager.targetServer?.password = server.password
            }
        }
    }

    /**
     * 并发ping 服务 至少一台成功则返回true
     * @param servers VPNServerEntity 服务列表数据
     * @return Boolean ping成功返回true，否则返回false
     */
    private suspend fun pingServer(servers: List<VPNServerEntity>): Boolean {
        // Starts one coroutine per server on the IO dispatcher; coroutineScope returns only when
        // every ping has finished.
        return withContext(Dispatchers.IO) {
            val pingSuccessList = ArrayList<VPNServerEntity>()
            //线程锁
            val mutex = Mutex()
            coroutineScope {
                for (server in servers) {
                    //find_six_1 进行对IP连接一次测速
                    launch {
                        val host = server.host
                        firebaseAnalytics.logEvent("find_six_1", bundleOf("wi" to host))
                        logEvent(mPageName, "find_six_1  wi to $host")

                        val ping = ping(host)
                        // Only a result above 1 counts as a success; any value of 1 or below
                        // counts as a failure.
                        if (ping > 1) {
                            //测速成功
                            firebaseAnalytics.logEvent("find_six_2", bundleOf("wi" to host))
                            logEvent(mPageName, "find_six_2  wi to $host delay $ping ms")

                            mutex.withLock {
                                pingSuccessList.add(server)
                            }
                        } else
                            logEvent(mPageName, "find_six_2  wi to $host delay $ping ms")
                    }
                }
            }

            // A random pick happens only when more than one server was pinged, so a single-server
            // call leaves the target unchanged; the fields are overwritten as in selectedServer.
            if (servers.size > 1 && pingSuccessList.isNotEmpty()) {
                //随机取
                pingSuccessList.random().also { server ->
                    VPNManager.targetServer = VPNServerListAdapter.servers.first()
                    VPNManager.targetServer?.host = server.host
                    VPNManager.targetServer?.port = server.port
                    VPNManager.targetServer?.protocol = server.protocol
                    VPNManager.targetServer?.password = server.password
                }
            }

            if (pingSuccessList.size != 0) {
                //本次ping过程中，测速成功
                firebaseAnalytics.logEvent("find_two_4", bundleOf())
                logEvent(mPageName, "find_two_4 本次触发连接操作中，测速成功")

                true
            } else false
        }
    }

    fun connectTargetServer() {
        // Order matters: profiles are cleared, the new profile is saved and its id is recorded in
        // DataStore before Core switches to it and starts the service.
        ProfileManager.clear()
        val profile = VPNServerEntity.createProfile(VPNManager.targetServer!!, attachActivity)
        ProfileManager.updateProfile(profile)
        DataStore.publicStore.putLong("profileId", profile.id)
        Core.switchProfile(profile.id)
        Core.startService()
    }


    /**
     * 断开连接
     */
    private fun disconnectServer() {
        disconJob = lifecycleScope.launchWhenResumed {
            // isAutoStop is cleared after this short delay, so the resulting Stopped shows the ad
            // and the result page.
            delay(50)

            operating = true
            isAutoStop = false

            // Waits at least 2.5 s and at most 15.6 s. Example: an ad that loads in 1 s stops at
            // about 2.5 s; one that needs 20 s is cut off at 15.6 s.
            withTimeoutOrNull(15600) {
                coroutineScope {
                    launch {
                        //触发断开后拉取插屏广告
                        request(AdPosition.InterstitialAd)?.join()
                    }
                    launch { delay(2500) }
                }
            }

            // The outcome arrives in update as State.Stopped.
            Core.stopService()
        }
    }

    /**
     * 跳转结果Activity
     * @param isConnected 主要用来判断用户连接还是非连接的结果
     */
    fun gotoNextActivity(isConnected: Boolean) {
        // Otherwise the navigation waits for onResume through delayGotoNextActivity;
        // targetServer!! requires a target.
        if (!globalApp.isBackground && isScreenOn()) {
            val intent = Intent(attachActivity, VPNConnectionResultActivity::class.java)
            intent.putExtra("connectionResult", isConnected)
            intent.putExtra("server", VPNManager.targetServer!!)
            startActivity(intent)
        } else {
            //应用在后台或屏幕关闭，回到页面时再跳转
            delayGotoNextActivity = true
        }
    }

    /**
     * 加载VPN Server数据
     * GET_SERVER_FOR_LIST 当点击vpn界面顶部时候获取
     * GET_SERVER_FOR_INIT 只加载数据  getTargetServer 做初始化
     */
    private fun loadVPNServerData(targetType: Int = GET_SERVER_FOR_INIT) {
        // The file is read on the IO dispatcher; the list and the UI are updated on the main
        // thread afterwards.
        lifecycleScope.launchWhenCreated {
            val data = withContext(Dispatchers.IO) {
                readVPNServerConfiguration().toMutableList().apply {
                    //通过国家名称给对应服务器配置图标
                    setCountryFlagForServers(this)

                    //list 第一条数据给 copy 一份
                    add(0, first().copy().apply {
                        // This copy at index 0 is what selectedServer treats as smart matching.
                        this.drawableRes = R.mipmap.ic_vpn_location_smart_server
                        this.country = "Smart Server"
                    })
                }
            }

            when (targetType) {
                GET_SERVER_FOR_INIT -> {
                    VPNServerListAdapter.servers.run {
                        clear()
                        addAll(data)
                    }
                    if (data.isNotEmpty()) {
                        // The initial target is the Smart Server copy, so the first connect uses
                        // weighted smart matching.
                        VPNManager.targetServer = data.first()
                        //设置读取到的服务器信息
                        setServerInfoInView(VPNManager.targetServer)
                    }
                }
                GET_SERVER_FOR_LIST -> {
                    VPNServerListAdapter.servers.run {
                        clear()
                        addAll(data)
                    }

                    val intent = Intent(attachActivity, VPNLocationActivity::class.java)

                    startActivityForResult(intent, CHOOSE_SERVER_REQUEST_CODE)
                }
            }
        }
    }


    /**
     * Observer 回调
     */
    override fun update(o: Observable?, arg: Any?) {
        // Only BaseService.State arguments are handled; all others are ignored.
        if (arg is BaseService.State) {
            val splashSize =
                globalApp.activityList.count {
                    it is SplashActivity
                }

            // Ignores state changes while any SplashActivity is in the activity list.
            if (splashSize > 0) return

            when (arg) {
                BaseService.State.Connected -> {
                    //连接vpn成功（拉起通道）
                    firebaseAnalytics.logEvent("find_two_3", bundleOf())
                    logEvent(
                        mPageName,
                        "find_two_3 本次触发连接操作中，连接 vpn 成功（拉起通道）wi ${VPNManager.targetServer?.host}"
                    )
                }
                //因为存在切换所以用 stop 做判断 切换需要结束动画
                BaseService.State.Stopped -> {
                    operating = false
                    // isAutoStop is not reset here; only disconnectServer sets it back to false.
                    if (!isAutoStop) {
                        show("vpn_connection_interstitial", AdPosition.InterstitialAd, attachActivity, {
                            operating = false
                            updateUiOnConnectionStateChanged(false)
                            request(AdPosition.InterstitialAd)
                            gotoNextActivity(false)
                        })
                    } else
                        updateUiOnConnectionStateChanged(false)
                }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        VPNManager.observable.deleteObserver(this)
    }

    /**
     * 接收选中的server
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.apply {
                val server = getSerializableExtra("server") as? VPNServerEntity
                if (server != null) {
                    //标记为自动断开
                    isAutoStop = true
                    //切换国家
                    if (VPNManager.targetServer?.country != server.country) {
                        VPNManager.targetServer = server
                        setServerInfoInView(server)
                        //先断开
                        if (VPNManager.state.canStop) {
                            Core.stopService()
                        }

                        //延迟后重新连接
                        lifecycleScope.launchWhenResumed {
                            delay(500)
                            onClick(connection_btn)
                        }
                    } else {
                        //判断服务器是否没有连接成功
                        if (VPNManager.state != BaseService.State.Connected) {
                            VPNManager.targetServer = server

                            setServerInfoInView(server)

                            lifecycleScope.launchWhenResumed {
                                delay(500)
                                onClick(connection_btn)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 给VPN界面设置Server信息
     */
    fun setServerInfoInView(server: VPNServerEntity?) {
        // A null server leaves the view unchanged.
        if (server != null) {
            tv_target_server_country.text = server.country
            iv_target_server_flag.setImageResource(server.drawableRes)
        }
    }
}
