/*
 * Runs the home Wi-Fi screen: a scanned network list, a panel for the current connection, and the
 * latest measured network speed. It switches between the Wi-Fi off, location denied, connected and
 * disconnected panels. WifiScanner reports list changes, Wi-Fi on/off and permission denials to
 * wiFiObserver, which fills the JSWifiAdapter and calls showWifiOpen or showWifiClose.
 * showWifiOpen reads WifiStatusFetcher after a delay, passes the result to setConnectInfo and
 * marks the connected entry in the adapter. The fields wifiOpen and hasLocationPermission are
 * shared by the observer callbacks and setConnectInfo. A second group of helpers queries AppOps
 * and content providers to store a combined "pre" flag in UserPrefs.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.callIfNotNull
import com.xd.wifi.mediumcloud.model.KSDMessageWrap
import com.xd.wifi.mediumcloud.ui.base.BaseKSDFragment
import com.xd.wifi.mediumcloud.ui.netspeed.NetSpeedActivity
import com.xd.wifi.mediumcloud.ui.netspeed.NetSpeedHistoryUtils
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.AutoStartHelper
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.DeviceUtils
import com.xd.wifi.mediumcloud.util.NotificationHelper
import com.xd.wifi.mediumcloud.util.PermissionHelper
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.util.UserPrefs
import com.xd.wifi.mediumcloud.wificore.ConnectChangeListener
import com.xd.wifi.mediumcloud.wificore.GpsGuideDialog
import com.xd.wifi.mediumcloud.wificore.JSWifiAdapter
import com.xd.wifi.mediumcloud.wificore.WiFiSwitchPresenter
import com.xd.wifi.mediumcloud.wificore.WifiEventListener
import com.xd.wifi.mediumcloud.wificore.WifiInfo
import com.xd.wifi.mediumcloud.wificore.WifiScanner
import com.xd.wifi.mediumcloud.wificore.WifiState
import com.xd.wifi.mediumcloud.wificore.WifiStatusFetcher
import com.xd.wifi.mediumcloud.wificore.WifiSwitchListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Passes itself as the ConnectChangeListener to JSWifiAdapter and WifiDetailActivityJS, and
 * connectChange is the callback it exposes to them.
 */
class WifiJDYFragment : BaseKSDFragment() , ConnectChangeListener {


    /**
     * Sets the "isFirst" flag in AgreementPrefs, then opens the detail screen for the given
     * network with this fragment as its listener.
     */
    private fun clickWifi(info: WifiInfo) {
        AgreementPrefs.put("isFirst", true)
        requireActivity().callIfNotNull {
            WifiDetailActivityJS.actionStart(requireActivity(), info,this)
        }
    }

    /**
     * Opens the detail screen for a WifiInfo filled with fixed values (signal 99, current = true)
     * rather than for an entry from the scan list.
     */
    private fun clickWifiNull() {
        requireActivity().callIfNotNull {
            val info = WifiInfo()
            info.ssid = "unknown ssid"
            info.signal = 99
            info.bssid = "WPA/WPA2"
            info.current = true
            WifiDetailActivityJS.actionStart(requireActivity(), info,this)
        }
    }


    override fun setLayoutResId(): Int = R.layout.jdy_fragment_wifi

    /**
     * Only calls getNetSpeedData. The speed fields on screen are filled from the stored history by
     * getRecentlyNetSpeed in onResume.
     */
    override fun initData() {
        getNetSpeedData()
    }


    /**
     * Created in initView with -1 and this fragment. onWiFiListChange reads it with !!, so it must
     * exist before the first scan result arrives; initView creates it before calling
     * WifiScanner.start.
     */
    var adapterTT: JSWifiAdapter? = null

    /**
     * Created once, on the first GPS denial, and then reused. onGpsStateChange dismisses it when
     * GPS is switched on.
     */
    private var mGpsGuideDialog: GpsGuideDialog? = null
    /**
     * Replaced on each call to wifiSwitchListener and unregistered in onDestroyView. It stays null
     * until one of the enable buttons has been tapped.
     */
    private var wiFiSwitchPresenter: WiFiSwitchPresenter? = null
    /**
     * Set only by getWarnStatus, together with notificationEnabled. getNotificationPre reads
     * notificationEnabled and writes notificationChannelEnabled.
     */
    private var manufacturer: String? = null
    private var notificationEnabled: Boolean = false
    private var notificationChannelEnabled: Boolean = false
    /**
     * Order matters: EventBus registration comes first, and the adapter is built before scanning
     * starts so scan callbacks can find it. The list, the pull-to-refresh handler and the two
     * navigation buttons are wired after that.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        StatusBarHelper.setLightStatusBar(requireActivity(), true)
        AgreementPrefs.put("isFirst1", true)
        adapterTT = JSWifiAdapter(requireActivity(), -1,this)
        // The scan is started before the RecyclerView gets its adapter, but results go into
        // adapterTT, which already exists, so none are lost.
        WifiScanner.start(context!!, wiFiObserver)
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = adapterTT

        // A pull restarts the scan through getWifiList. finishRefresh is called right away, not
        // when the new results arrive, so the spinner closes before the list changes.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getWifiList()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

        })
        val tv_rubbing_net_go2: TextView = requireView().findViewById(R.id.tv_rubbing_net_go)
        ClickBinder.bind(tv_rubbing_net_go2, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                requireActivity().callIfNotNull {
                    // Opens SafeSpeedJDYActivity with an empty extras array; the speed button
                    // below opens NetSpeedActivity the same way.
                    AnkoInternals.internalStartActivity(requireActivity(), SafeSpeedJDYActivity::class.java, arrayOf())
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tv_network_speed_go).setOnClickListener {
            requireActivity().callIfNotNull {
                AnkoInternals.internalStartActivity(requireActivity(), NetSpeedActivity::class.java, arrayOf())
            }
        }
    }

    /**
     * Holds the last value from onWifiStateChange and starts false. setConnectInfo returns early
     * while it is false, so the connection panels only change after the observer has reported
     * Wi-Fi on.
     */
    var wifiOpen: Boolean = false
    val PROTECT = 2
    /**
     * Starts true. onLocationPermissionDeny sets it to false, and a granted location request sets
     * it back to true. While it is false, setConnectInfo ends by showing the location prompt over
     * its other panels.
     */
    var hasLocationPermission: Boolean = true


    /**
     * EventBus delivers on the main thread, so the views can be touched here. Only the
     * "update_net_speed" message is handled; any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageWrap: KSDMessageWrap) {
        if (messageWrap.message == "update_net_speed") {
            getNetSpeedData()
        }
    }

    /**
     * Receives every callback from WifiScanner.start, whether the scan was started from initView,
     * pull-to-refresh, a permission grant or a Wi-Fi switch-on.
     */
    private val wiFiObserver = object : WifiEventListener {
        override fun onWiFiListChange(list: MutableList<WifiInfo>?) {
            // A null or empty list returns early, so the adapter keeps the previous networks and
            // the header name is not cleared.
            if (list?.size == 0 || list == null) return
            adapterTT!!.setList(list)
            adapterTT!!.notifyDataSetChanged()
            // The header shows the first scanned SSID. setConnectInfo also writes this field, so
            // whichever of the two runs last decides the text.
            requireView().findViewById<TextView>(R.id.tv_wifi_name).text = list[0].ssid
        }

        // Records the denial and swaps both the list and the Wi-Fi-off panel for the location
        // prompt. The ll_wifi_list null check returns early when the inflated layout has no such
        // view.
        override fun onLocationPermissionDeny() {
            hasLocationPermission = false
            if (requireView().findViewById<LinearLayout>(R.id.ll_wifi_list) == null) return
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            val tv_wifi_loca = requireView().findViewById<TextView>(R.id.tv_wifi_loca)
            // Tapping the prompt requests ACCESS_FINE_LOCATION. If it is granted, the flag is
            // restored and the scan reruns; if it is refused, toSetting shows a toast.
            tv_wifi_loca.setOnClickListener {
                AgreementPrefs.put("isFirst", true)
                requireActivity().callIfNotNull {
                    SoulPermission.getInstance()
                        .checkAndRequestPermissions(Permissions.build(Manifest.permission.ACCESS_FINE_LOCATION), object : CheckRequestPermissionsListener {
                            override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                                hasLocationPermission = true
                                getWifiList()
                            }

                            override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                                toSetting()
                            }
                        })
                }
            }
        }

        override fun onGpsPermissionDeny() {
            // showGpsGuideDialog shows the dialog at most once at a time, so repeated denials do
            // not stack dialogs.
            showGpsGuideDialog()
        }

        override fun onWifiStateChange(open: Boolean) {
            // The flag is stored before the panels change, because showWifiOpen later reads it
            // through setConnectInfo.
            wifiOpen = open
            if (open) {
                showWifiOpen()
            } else {
                showWifiClose()
            }
        }

        // Declared without override, so it is not a WifiEventListener callback. It dismisses the
        // dialog only when GPS has turned on and the dialog is showing.
        fun onGpsStateChange(open: Boolean) {
            if (open && mGpsGuideDialog != null && mGpsGuideDialog!!.isShowing) {
                mGpsGuideDialog!!.dismiss()
            }
        }
    }

    /**
     * Ignores both status and ssid. showWifiOpen reads the connection state again by itself.
     */
    override fun connectChange(status: String, ssid: String) {
        showWifiOpen()
    }

    override fun onResume() {
        super.onResume()
        // 每次回到 Fragment 都重新加载网速数据
        getRecentlyNetSpeed()
    }


    /**
     * Fills the three speed fields from NetSpeedHistoryUtils. With no history, or a null one, all
     * three show "0.00". Otherwise they show downSpeed, upSpeed and nds of the newest entry.
     */
    private fun getRecentlyNetSpeed() {
        val historyListBean = NetSpeedHistoryUtils.getHistoryList()
        if (historyListBean.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_network_speed_one).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_network_speed_two).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_network_speed_three).text = "0.00"
        } else {
            // addNetSpeed puts the newest measurement first, so the first entry is shown.
            val recentBean = historyListBean[0]
            requireView().findViewById<TextView>(R.id.tv_network_speed_one).text = recentBean.downSpeed
            requireView().findViewById<TextView>(R.id.tv_network_speed_two).text = recentBean.upSpeed
            requireView().findViewById<TextView>(R.id.tv_network_speed_three).text = recentBean.nds
        }
    }

    /**
     * Restarts the scan with the same observer. context!! throws if the fragment is detached, so a
     * permission or switch callback must arrive while it is attached.
     */
    fun getWifiList() {
        WifiScanner.start(context!!, wiFiObserver)
    }

    fun showWifiOpen() {
        // The state is read 500 ms after the call and runs on the main thread, so the view updates
        // below are safe from any caller thread; nothing is done once the view is gone.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view == null) return@postDelayed
            // Read inside the delayed block, so the state reflects the connection 500 ms after the
            // call rather than at the time of the call.
            val state = WifiStatusFetcher.fetchWifiState()
            setConnectInfo(state)
            adapterTT?.apply {
                data.forEach {
                    // An entry is current only when the device is connected, the SSID is not
                    // empty, and the SSID with every double quote removed equals the entry's SSID.
                    // For example, state "\"Home\"" becomes Home, which marks the entry "Home";
                    // every other entry is set to false.
                    it.current = state.connected && !state.ssid.isNullOrEmpty() && state.ssid!!.replace("\"", "") == it.ssid
                }
                notifyDataSetChanged()
            }
        }, 500)
    }
    /**
     * The dialog is built once with style Dialog3 and shown only when it is not already showing.
     */
    private fun showGpsGuideDialog(){// 创建Dialog
        if(mGpsGuideDialog == null) {
            mGpsGuideDialog = GpsGuideDialog(requireActivity(), R.style.Dialog3)
        }

        if (mGpsGuideDialog?.isShowing == false) {
            mGpsGuideDialog?.show()
        }
    }

    /**
     * Shows the Wi-Fi-off panel and hides the connected, disconnected, list and location panels.
     * If the layout lacks rl_wifi_connected, it returns before touching any view. The two enable
     * buttons are bound again on every call.
     */
    fun showWifiClose() {
        if (requireView().findViewById<LinearLayout>(R.id.rl_wifi_connected) == null) return
        requireView().findViewById<LinearLayout>(R.id.rl_wifi_connected).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_wifi_disconnect).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_no_wifi).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
        val tv_wifi_open = requireView().findViewById<TextView>(R.id.tv_wifi_open)
        ClickBinder.bind(tv_wifi_open, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                requireActivity().callIfNotNull {
                    // The switch listener is set up before setWifiEnabled is called, so the
                    // presenter already exists when Wi-Fi is switched on. Its wifiSwitchOpen
                    // callback then rescans.
                    wifiSwitchListener()
                    val mWifiManager: WifiManager? = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
                    mWifiManager?.setWifiEnabled(true)
                }
            }
        })
        val tv_wifi_open2 = requireView().findViewById<TextView>(R.id.tv_wifi_open2)
        ClickBinder.bind(tv_wifi_open2, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                // This second button also writes the "isFirst" flag; otherwise it does the same as
                // the first.
                AgreementPrefs.put("isFirst", true)
                requireActivity().callIfNotNull {
                    wifiSwitchListener()
                    val mWifiManager: WifiManager? = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
                    mWifiManager?.setWifiEnabled(true)
                }
            }
        })
    }

    /**
     * Unregisters the current presenter's receiver before the reference is replaced, because the
     * old presenter cannot be reached once the reference points to the new one. The new presenter
     * rescans through wifiSwitchOpen.
     */
    fun wifiSwitchListener() {
        wiFiSwitchPresenter?.unregisterReceiver()
        wiFiSwitchPresenter = WiFiSwitchPresenter(context, object : WifiSwitchListener {
            override fun wifiSwitchOpen() {
                getWifiList()
            }
        })
    }

    /**
     * Does nothing when rl_no_wifi is missing or wifiOpen is false. When connected, it shows the
     * list and the connected panel; when not, the list and the disconnected panel. The location
     * check runs last and overrides either branch.
     */
    private fun setConnectInfo(state: WifiState) {
        //写入连接状态信息
        if (requireView().findViewById<RelativeLayout>(R.id.rl_no_wifi) == null) return
        if (!wifiOpen) return
        if (state.connected) {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_wifi).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_wifi_disconnect).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.rl_wifi_connected).visibility = View.VISIBLE

            // A state whose SSID equals "unknown ssid" keeps the current header text, for example
            // the first scanned SSID set by onWiFiListChange.
            if (state.ssid != "unknown ssid") {
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text = state.ssid
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_wifi).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.rl_wifi_connected).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_wifi_disconnect).visibility = View.VISIBLE
        }
        // Hides the list and the Wi-Fi-off panel and shows the location prompt. rl_wifi_connected
        // and rl_wifi_disconnect keep the visibility set above. The tap flow is the same as in
        // onLocationPermissionDeny.
        if (!hasLocationPermission) {
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            val tv_wifi_loca = requireView().findViewById<TextView>(R.id.tv_wifi_loca)
            tv_wifi_loca.setOnClickListener {
                AgreementPrefs.put("isFirst", true)
                requireActivity().callIfNotNull {
                    SoulPermission
                        .getInstance()
                        .checkAndRequestPermissions(Permissions.build(Manifest.permission.ACCESS_FINE_LOCATION),
                            object : CheckRequestPermissionsListener {
                                override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                                    hasLocationPermission = true
                                    getWifiList()
                                }

                                override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                                    toSetting()
                                }
                            })
                }

            }
        }
    }

    /**
     * Shows a toast asking for location permission so nearby Wi-Fi can be scanned; it opens no
     * other screen.
     */
    fun toSetting() {
        ToastUtils.show("App需要授予定位权限扫描附近WiFi")
    }
    /**
     * Stores "pre" in UserPrefs as true only when every check in the branch matching the
     * manufacturer passes. The string comparisons are exact and case-sensitive, so any other
     * spelling falls into the last branch. The third branch and the last branch run the same
     * checks.
     */
    private fun getWarnStatus() {

        manufacturer = DeviceUtils.getManufacturer()
        notificationEnabled = NotificationHelper.isNotificationEnabled(requireActivity())
        // Must run after notificationEnabled is set on the line above, because getNotificationPre
        // reads that field.
        val pre = getNotificationPre()

        if ("Xiaomi" == manufacturer) {
            // The || chain stops at the first failed check. For example, when pre is false, no
            // overlay or AppOps check runs and "pre" is stored as false.
            if (!pre || !checkFloatPermission(requireActivity()) ||
                !canShowLockView(requireActivity()) ||
                !canBackgroundStart(requireActivity()) ||
                !AutoStartHelper.isAutoStartAllowed(activity) ||
                !PermissionHelper.isBackgroundPopAllowed(activity) ||
                !PermissionHelper.isLockScreenAllowed(activity)
            ) {
                UserPrefs.getInstance().put("pre", false)
            } else {
                UserPrefs.getInstance().put("pre", true)
            }
        } else if ("vivo" == manufacturer) {
            // In this branch the three provider lookups count as granted only when they return 0.
            // Any other value, including the default 1 from a missing row, counts as not granted.
            if (!pre || getFloatPermissionStatus(requireActivity()) != 0 || getVivoBgStartActivityPermissionStatus(requireActivity()) != 0 ||
                getVivoLockStatus(requireActivity()) != 0 ||
                !AutoStartHelper.isAutoStartAllowed(activity) ||
                !PermissionHelper.isBackgroundPopAllowed(activity) ||
                !PermissionHelper.isLockScreenAllowed(activity)
            ) {
                UserPrefs.getInstance().put("pre", false)
            } else {
                UserPrefs.getInstance().put("pre", true)
            }
        } else if ("OPPO" == manufacturer) {
            if (!pre || !checkFloatPermission(requireActivity()) ||
                !AutoStartHelper.isAutoStartAllowed(activity) ||
                !PermissionHelper.isBackgroundPopAllowed(activity) ||
                !PermissionHelper.isLockScreenAllowed(activity)
            ) {
                UserPrefs.getInstance().put("pre", false)
            } else {
                UserPrefs.getInstance().put("pre", true)
            }
        } else {
            if (!pre || !checkFloatPermission(requireActivity()) ||
                !AutoStartHelper.isAutoStartAllowed(activity) ||
                !PermissionHelper.isBackgroundPopAllowed(activity) ||
                !PermissionHelper.isLockScreenAllowed(activity)
            ) {
                UserPrefs.getInstance().put("pre", false)
            } else {
                UserPrefs.getInstance().put("pre", true)
            }
        }


    }



    /**
     * Reads notificationEnabled, so getWarnStatus must set it first. On API 26 and later, the
     * channel "Notifa" must also be enabled. For example, notifications on with that channel off
     * gives false.
     */
    fun getNotificationPre(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android 8有渠道的概念，如果渠道是禁止的，依然收不到通知。
            notificationChannelEnabled =NotificationHelper.isChannelEnabled(requireActivity(), "Notifa")

            return notificationEnabled && notificationChannelEnabled
        } else {
            return notificationEnabled
        }
    }

    /**
     * 检查悬浮窗权限
     */
    fun checkFloatPermission(context: Context): Boolean {
        // Below API 19 the check is skipped and the overlay is treated as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true
        }

        var result: Boolean
        // On API 19–22, reflection reads the app-ops service name from Context, fetches that
        // service, calls checkOp for this package and compares the result with MODE_ALLOWED. Any
        // exception leaves result false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = false
            try {
                val contextClass: Class<*> = Class.forName("android.content.Context")
                val declaredField = contextClass.getDeclaredField("APP_OPS_SERVICE")
                declaredField.isAccessible = true
                // The service name is read from a static field. If it is not a String, the method
                // returns false at once.
                val serviceName = declaredField[contextClass] as? String ?: return false
                val appOps = contextClass.getMethod("getSystemService", String::class.java).invoke(context, serviceName)
                val appOpsClass = Class.forName("android.app.AppOpsManager")
                val modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED")
                modeAllowedField.isAccessible = true
                // 24 为悬浮窗的 AppOps 操作码
                val mode = appOpsClass.getMethod(
                    "checkOp",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                ).invoke(appOps, 24, Binder.getCallingUid(), context.packageName) as Int
                result = mode == modeAllowedField.getInt(appOpsClass)
            } catch (ignore: java.lang.Exception) {
            }
        } else {
            // On API 23 and later it asks Settings.canDrawOverlays, using requireActivity() rather
            // than the context parameter.
            result = Settings.canDrawOverlays(requireActivity())
        }

        return result
    }

    /**
     * 检查vivo悬浮窗权限
     */
    fun getFloatPermissionStatus(context: Context?): Int {
        // Throws IllegalArgumentException for a null context. It reads column "currentlmode" from
        // the first matching row. When there is no row or the cursor is null, it defers to
        // getFloatPermissionStatus2.
        if (context == null) {
            throw IllegalArgumentException("context is null")
        }
        val pkgName = context.packageName
        val uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp")
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf(pkgName)
        val currentmode: Int
        val c = context.contentResolver.query(uri, null, selection, selectionArgs, null)
        if (c != null) {
            if (c.moveToFirst()) {
                currentmode =  c.getInt(c.getColumnIndex("currentlmode"))
                c.close()
            } else {
                c.close()
                currentmode = getFloatPermissionStatus2(context)
            }
        } else {
            currentmode = getFloatPermissionStatus2(context)
        }
        return currentmode
    }

    /**
     * 检查vivo悬浮窗权限
     */
    private fun getFloatPermissionStatus2(context: Context): Int {
        val pkgName: String = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps")
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf(pkgName)
        val c: Cursor? = context.getContentResolver().query(uri, null, selection, selectionArgs, null)
        // A missing cursor or an empty result keeps the default of 1, which getWarnStatus treats as
        // not granted.
        var currentmode = 1
        if (c != null) {
            if (c.moveToFirst()) {
                currentmode = c.getInt(c.getColumnIndex("currentmode"))
                c.close()
            } else {
                c.close()
            }
        }
        return currentmode
    }

    /**
     * 检查后台启动Activity权限
     */
    private fun canBackgroundStart(context: Context): Boolean {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            val method = ops.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            val result = method.invoke(
                ops,
                10021,
                Process.myUid(),
                context.packageName
            ) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 检查锁屏显示权限
     */
    fun canShowLockView(context: Context): Boolean {
        val ops: AppOpsManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        } else {
            ops = null
        }
        try {
            val method = ops!!.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,String::class.java
            )
            val result = method.invoke(
                ops,
                10020,
                Process.myUid(),
                context.packageName
            ) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return false
    }

    /**
     * 检查vivo在使用的时候，是否弹出后台界面等功能
     */
    fun getVivoBgStartActivityPermissionStatus(context: Context): Int {
        val pkgName = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf(pkgName)
        try {
            val c = context.contentResolver.query(uri, null, selection, selectionArgs, null)
            if (c != null) {
                var currentState = 1
                if (c.moveToFirst()) {
                    currentState =
                        c.getInt(c.getColumnIndex("currentstate"))
                    c.close()
                } else {
                    c.close()
                }
                return currentState
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * 检查vivo锁屏显示权限
     */
    fun getVivoLockStatus(context: Context): Int {
        val pkgName = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action")
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf(pkgName)
        try {
            val c =context.contentResolver.query(uri, null, selection, selectionArgs, null)
            if (c != null) {
                var currentState = 1
                if (c.moveToFirst()) {
                    currentState = c.getInt(c.getColumnIndex("currentstate"))
                    c.close()
                } else {
                    c.close()
                }
                return currentState
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 1
    }

    // initView registers once per view, so the view's end unregisters; a pending Wi-Fi switch
    // listener is released with it.
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The presenter is null unless an enable button was tapped, hence the safe call.
        wiFiSwitchPresenter?.unregisterReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getNetSpeedData() {

    }




}
