/*
 * Shows details of one Wi-Fi network and lets the user connect to it, or go to the system Wi-Fi
 * settings to disconnect from it. actionStart stores the network and an optional
 * ConnectChangeListener in companion fields before starting the activity, so initView and initData
 * read that shared state rather than intent extras. Pressing the button registers
 * WiFiConnectReceiver and starts a connection through WifiHelper. The broadcasts that receiver
 * handles then set the button's text and enabled flag, and decide when the screen finishes.
 * isNeedPassword and isClearWifi carry the connect path chosen on click into the receiver.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.View
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.wificore.ConnectChangeListener
import com.xd.wifi.mediumcloud.wificore.WifiDisconnectDialog
import com.xd.wifi.mediumcloud.wificore.WifiHelper
import com.xd.wifi.mediumcloud.wificore.WifiInfo
import com.xd.wifi.mediumcloud.wificore.WifiPasswordDialog
import com.xd.wifi.mediumcloud.wificore.WifiUtils
import kotlinx.android.synthetic.main.js_activity_wifi_detail.*

class WifiDetailActivityJS : BaseKSDActivity() {
    // Created lazily by getReceiver and kept so that onDestroy can unregister the same instance.
    private var mBroadcastReceiver:BroadcastReceiver?= null

    // Stays -1 until a connect attempt starts; while it is -1, an authentication error from the
    // supplicant produces neither a toast nor a button change.
    private var isNeedPassword:Int = -1 //0：不需要密码   1：需要密码

    // These fields are static, so they carry the values from actionStart to the new activity, and
    // the next call to actionStart replaces them.
    companion object {
        private var mWifiInfo: WifiInfo? = null
        private var listener: ConnectChangeListener?=null

        /**
         * The screen gets its network only from these fields, so it must be opened through this
         * method; a null listener just means no one is told about connect or disconnect outcomes.
         */
        fun actionStart(activity: Activity, wifiInfo: WifiInfo,
                        connectChangeListener: ConnectChangeListener?) {
            this.mWifiInfo = wifiInfo
            this.listener = connectChangeListener
            val intent = Intent(activity, WifiDetailActivityJS::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * 最终状态的修改靠广播
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitToStatusBar(this,findViewById(R.id.rl_com_title))
        iv_com_back.setOnClickListener { finish() }

        tv_connect_or_disconnect.setOnClickListener { onConnectButtonClick() }
    }

    // Set only after an authentication error on a saved network; once true, the next button press
    // opens the system Wi-Fi settings and closes this screen instead of connecting.
    private var isClearWifi:Boolean = false //是否是需要清除内存wifi

    // For the current network it asks for confirmation and then opens the system Wi-Fi settings.
    // After a bad saved record it sends the user to settings. Otherwise it connects with a saved
    // configuration or asks for a password. Nothing happens when no network was passed in.
    private fun onConnectButtonClick(){
        if (mWifiInfo != null) {
            // Registered before the connect call so that the first state broadcasts of the attempt
            // are received.
            registerReceiver()
            if (mWifiInfo!!.current) {
                var dialog = WifiDisconnectDialog(this@WifiDetailActivityJS)
                dialog.confirmCallback = (object :WifiDisconnectDialog.ConfirmCallback{
                    override fun sure() {
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivity(intent)
                    }
                })
                dialog.show()
            }else{
                if (isClearWifi){
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivity(intent)
                    finish()
                }else{
                    //已保存过的网络直接连接，否则弹出密码输入框
                    var wifiManager =  applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // Saved SSIDs come back wrapped in double quotes, so the quotes are stripped
                    // before comparing: a saved "\"Home\"" becomes Home and matches a network
                    // whose ssid is Home. The first match connects without a password and returns,
                    // skipping the dialog.
                    for (configuration in wifiManager.configuredNetworks) {
                        var savedSsid = configuration.SSID.replace("\"", "")
                        if (savedSsid == mWifiInfo!!.ssid){
                            tv_connect_or_disconnect.isEnabled = false
                            tv_connect_or_disconnect.text = "连接中..."
                            // Marks the attempt as using a saved record, so an authentication
                            // error is read as a bad stored record rather than a mistyped
                            // password.
                            isNeedPassword = 0
                            WifiHelper.instance.connect(mWifiInfo?.ssid, mWifiInfo?.capabilities)
                            return
                        }
                    }

                    // Reached only when no saved configuration matches; a null ssid is shown as an
                    // empty string in the dialog.
                    var dialog = WifiPasswordDialog(this@WifiDetailActivityJS,mWifiInfo?.ssid?:"")
                    dialog.listener = (object :WifiPasswordDialog.PasswordConfirmListener{
                        override fun sure(password: String) {
                            // Marks a typed password, so an authentication error is reported as a
                            // wrong password.
                            isNeedPassword = 1
                            tv_connect_or_disconnect.isEnabled = false
                            tv_connect_or_disconnect.text = "连接中..."
                            WifiHelper.instance.connect(mWifiInfo!!.ssid, mWifiInfo!!.capabilities,password)
                        }
                    })
                    dialog.show()
                }
            }
        }
    }

    /**
     * 获取广播接收器
     */
    private fun getReceiver(): BroadcastReceiver {
        // Double-checked creation means the receiver is built once per activity and reused on
        // later clicks.
        if (mBroadcastReceiver == null) {
            synchronized(WiFiConnectReceiver::class.java) {
                if (mBroadcastReceiver == null) {
                    mBroadcastReceiver = WiFiConnectReceiver()
                }
            }
        }
        return mBroadcastReceiver!!
    }

    /**
     * 注册广播接收器
     */
    private fun registerReceiver() {
        // Network state changes report connection progress, while supplicant state changes carry
        // authentication errors.
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        registerReceiver(getReceiver(), filter)
    }

    /**
     * 移除广播接收器
     */
    private fun unRegisterReceiver() {
        mBroadcastReceiver?.let {
            // Any exception from unregistering is ignored so that onDestroy still completes.
            try {
                unregisterReceiver(mBroadcastReceiver)
            }catch (exception:Exception){

            }
        }
    }

    // Fills the labels from the stored network. For the current network it also shows the link
    // speed and IP address read from the live connection info. Otherwise the button offers to
    // connect.
    override fun initData() {
        tv_wifi_name.text = mWifiInfo?.ssid
        tv_wifi_strength.text = "${mWifiInfo?.signal}%"
        tv_wifi_encryption_type.text = mWifiInfo?.bssid

        //判断是不是当前连接
        mWifiInfo?.let {
            // Returning here keeps the button text for disconnecting instead of falling through to
            // the connect label below.
            if (mWifiInfo!!.current) {
                tv_connect_or_disconnect.text = "断开连接"
                ll_wifi_ip.visibility = View.VISIBLE
                ll_wifi_speed.visibility = View.VISIBLE
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                var wifiInfo = wifiManager.connectionInfo
                // linkSpeed is reported in Mbps, so a value of 72 gives the label 72Mbps.
                tv_wifi_most_speed.text = wifiInfo.linkSpeed.toString() + "Mbps"
                tv_wifi_ip.text = WifiUtils.intToIp(wifiInfo.ipAddress)
                return
            }
        }
        tv_connect_or_disconnect.text = "立即连接"
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the button was never pressed, mBroadcastReceiver is still null and nothing is
        // unregistered.
        unRegisterReceiver()
    }

    override fun setLayoutId(): Int = R.layout.js_activity_wifi_detail

    private val TAG = "WifiDetailActivity"
    // Holds the last detailed state seen by the receiver; states without their own branch set it
    // to IDLE.
    private var state: NetworkInfo.DetailedState = NetworkInfo.DetailedState.IDLE
    // Declared inner so it can update the button and finish the activity directly.
    inner class WiFiConnectReceiver:BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            // This branch runs inside a try, so a failed cast or a null ssid is printed by
            // printStackTrace instead of escaping onReceive.
            if (intent?.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        val info = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo
                        val detailedState = info.detailedState
                        Log.e(TAG, "" + detailedState)
                        when (detailedState) {
                            NetworkInfo.DetailedState.IDLE -> {
                                state = NetworkInfo.DetailedState.IDLE
                                Log.e(TAG, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.SCANNING -> {
                                state = NetworkInfo.DetailedState.SCANNING
                                Log.e(TAG, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.DISCONNECTING -> {
                                state = NetworkInfo.DetailedState.DISCONNECTING
                                Log.e(TAG, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                state = NetworkInfo.DetailedState.DISCONNECTED
                                Log.e(TAG, "DISCONNECTED")
                                // Only a disconnect while viewing the connected network reports
                                // "DISCONNECTED" and closes the screen; while connecting to
                                // another network, disconnect events leave the screen open.
                                if (mWifiInfo!!.current) {
                                    listener?.connectChange("DISCONNECTED",mWifiInfo!!.ssid!!)
                                    finish()
                                }
                            }
                            NetworkInfo.DetailedState.FAILED -> {
                                state = NetworkInfo.DetailedState.FAILED
                                Log.e(TAG, "FAILED")
                                // A failed attempt lets the user try again.
                                tv_connect_or_disconnect.isEnabled = true
                                tv_connect_or_disconnect.text = "立即连接"
                            }
                            NetworkInfo.DetailedState.BLOCKED -> {
                                state = NetworkInfo.DetailedState.BLOCKED
                                Log.e(TAG, "BLOCKED")
                            }
                            NetworkInfo.DetailedState.CONNECTING -> {
                                state = NetworkInfo.DetailedState.CONNECTING
                                Log.e(TAG, "CONNECTING")
                            }
                            NetworkInfo.DetailedState.AUTHENTICATING -> {
                                state = NetworkInfo.DetailedState.AUTHENTICATING
                                Log.e(TAG, "AUTHENTICATING")
                            }
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                                state = NetworkInfo.DetailedState.OBTAINING_IPADDR
                                Log.e(TAG, "OBTAINING_IPADDR： 额外信息：" + info.extraInfo)
                            }
                            NetworkInfo.DetailedState.CONNECTED -> {
                                state = NetworkInfo.DetailedState.CONNECTED
                                Log.e(TAG, "CONNECTED")
                                //获取当前连接的SSID
                                val currentSsid = WifiUtils.getCurrentSsid()
                                // CONNECTED arrives for whatever network the device joins. Success
                                // is therefore reported only when the screen was opened for a
                                // non-current network and the connected SSID, with quotes removed,
                                // equals its ssid. Then the listener gets "CONNECTED" and the
                                // screen closes.
                                if (!mWifiInfo!!.current){
                                    //专门判断并非是当前wifi连上
                                    if (currentSsid.replace("\"","") == mWifiInfo!!.ssid){
                                        listener?.connectChange("CONNECTED",mWifiInfo!!.ssid!!)
                                        ToastUtils.show("连接成功")
                                        finish()
                                    }
                                }
                            }
                            NetworkInfo.DetailedState.SUSPENDED -> {
                                state = NetworkInfo.DetailedState.SUSPENDED
                                Log.e(TAG, "SUSPENDED")
                            }
                            else -> {
                                state = NetworkInfo.DetailedState.IDLE
                                Log.e(TAG, "Default")
                            }
                        }
                    } else {
                        Log.e(TAG, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent?.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // -1 is the default when the broadcast has no error extra, so only an actual
                // ERROR_AUTHENTICATING passes the check below.
                var i = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                if (i == WifiManager.ERROR_AUTHENTICATING) {
                    //wifi加密错误，可能是密码记忆错误
                    when(isNeedPassword){
                        // With a saved record the stored credentials are at fault, so isClearWifi
                        // makes the next press send the user to the system settings.
                        0 -> {
                            ToastUtils.show("该WiFi保留错误的记录,请前往系统设置页面清除")
                            isClearWifi = true
                            tv_connect_or_disconnect.isEnabled = true
                            tv_connect_or_disconnect.text = "清除错误的WiFi记录"
                        }
                        // The typed password was rejected, so the button goes back to connect and
                        // the next press shows the password dialog again.
                        1 -> {
                            ToastUtils.show("密码错误")
                            tv_connect_or_disconnect.isEnabled = true
                            tv_connect_or_disconnect.text = "立即连接"
                        }
                    }
                }
            }

        }
    }

}
