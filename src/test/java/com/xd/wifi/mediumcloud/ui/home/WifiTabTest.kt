/*
 * Runs the 网络 tab end to end inside MainActivity under Robolectric. The device state is whatever
 * setUp gives the shadow WifiManager, ConnectivityManager and LocationManager and the granted
 * permissions. Most tests launch MainActivity and find WifiJDYFragment as the single child of
 * BatteryHomeFragment. They then click views, send system broadcasts and run the main looper, and
 * they build WifiDetailActivityJS or SafeSpeedJDYActivity by hand from the intents the shadows
 * record. setUp resets the process-wide state of WifiScanner and WifiHelper by reflection before
 * it fetches the WifiManager, and tearDown undoes the global RxJava and Koin changes.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import com.xd.wifi.mediumcloud.ui.KSDProgressDialogFragment
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.wificore.GpsGuideDialog
import com.xd.wifi.mediumcloud.wificore.WifiDisconnectDialog
import com.xd.wifi.mediumcloud.wificore.WifiHelper
import com.xd.wifi.mediumcloud.wificore.WifiPasswordDialog
import com.xd.wifi.mediumcloud.wificore.WifiScanner
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Tab 网络 (WifiJDYFragment inside MainActivity) driven as a user would, with Robolectric's
 * WifiManager holding a WPA2 network that is connected, another WPA2 one, a WEP one and an open one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WifiTabTest {
    private lateinit var app: Application
    /**
     * The WifiManager whose shadow holds the scan results, connection info and configured networks
     * that the app reads.
     */
    private lateinit var wifiManager: WifiManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // This must come before any app code touches WifiScanner or WifiHelper, which would
        // otherwise still hold the previous test's WifiManager and network list.
        resetProcessSingletons()
        wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.setWifiEnabled(true)
        // HomeNet is the strongest network at -50 dBm, and OfficeNet, OldNet and CafeFree follow
        // at -60, -70 and -80. The capabilities give two WPA2 networks, one WEP network and one
        // open network.
        shadowOf(wifiManager).setScanResults(listOf(
            ShadowScanResult.newInstance("OfficeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
            ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50, 5180),
            ShadowScanResult.newInstance("OldNet", "00:11:22:33:44:03", "[WEP][ESS]", -70, 2437),
            ShadowScanResult.newInstance("CafeFree", "00:11:22:33:44:04", "[ESS]", -80, 2462)))
        connectTo("HomeNet")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Network id 7 is the handle the disconnect test removes again. Through it the app sees an
        // active, connected Wi-Fi network.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Location permission and GPS are on by default; the permission test and the GPS test turn
        // them off before launching.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        // Undoes the computation-scheduler handler that the anti-freeload test installs, since
        // that handler is global to RxJava.
        RxJavaPlugins.reset()
        stopKoin()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listShowsConnectedFirstWithItsNameInHeaderAndPullRescans() {
        // SwipeRefreshLayout calls onRefresh when its spinner animation ends, which takes real draw passes.
        ShadowView.setUseRealDrawTraversals(true)
        // The draw-traversal flag is static, so the finally block resets it even when an assertion
        // fails.
        try {
            val (_, tab) = launchTab()
            val adapter = tab.adapterTT!!
            // The connected network comes first. The rest are in an order that is both their scan
            // order and falling signal, so this check cannot tell which of the two the tab uses.
            assertEquals(listOf("HomeNet", "OfficeNet", "OldNet", "CafeFree"), adapter.data.map { it.ssid })
            assertTrue(adapter.data[0].current)
            assertEquals("已连接", rowOf(tab, 0).findViewById<TextView>(R.id.tv_wifi_connect).text.toString())
            assertEquals("HomeNet", tab.text(R.id.tv_wifi_name))
            assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.rl_wifi_connected).visibility)

            // After the pull, only what the new scan returns is listed: OfficeNet, OldNet and
            // CafeFree drop out and NewNet appears.
            shadowOf(wifiManager).setScanResults(listOf(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50, 5180),
                ShadowScanResult.newInstance("NewNet", "00:11:22:33:44:05", "[WPA2-PSK-CCMP][ESS]", -55, 2412)))
            pullDown(tab.requireView().findViewById(R.id.refreshLayout))
            assertEquals(listOf("HomeNet", "NewNet"), adapter.data.map { it.ssid })
        } finally {
            ShadowView.setUseRealDrawTraversals(false)
        }
    }

    @Test
    fun wifiOffPanelButtonTurnsWifiOnAndListFollows() {
        wifiManager.setWifiEnabled(false)
        val (_, tab) = launchTab()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.rl_no_wifi).visibility)
        assertEquals(0, tab.adapterTT!!.itemCount)

        tab.requireView().findViewById<View>(R.id.tv_wifi_open).performClick()
        assertTrue(wifiManager.isWifiEnabled)
        // The test sends the state broadcast itself. The list is expected to fill only once that
        // broadcast arrives, with all 4 scan results.
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        idle()
        assertEquals(4, tab.adapterTT!!.itemCount)
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.rl_no_wifi).visibility)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.ll_wifi_list).visibility)
    }

    @Test
    fun rowOpensDetailWithNameSignalEncryptionSpeedAndIp() {
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "HomeNet")
        assertEquals("HomeNet", detail.text(R.id.tv_wifi_name))
        // Strength is calculateSignalLevel with 100 levels, applied to HomeNet's -50 dBm and shown
        // as a percent.
        assertEquals("${WifiManager.calculateSignalLevel(-50, 100)}%", detail.text(R.id.tv_wifi_strength))
        // [WPA2-PSK-CCMP] is shown as WPA/WPA2, and OldNet's [WEP] below is shown as WEP. Speed
        // and IP come from connectTo: link speed 72 and 192.168.1.23.
        assertEquals("WPA/WPA2", detail.text(R.id.tv_wifi_encryption_type))
        assertEquals("72Mbps", detail.text(R.id.tv_wifi_most_speed))
        assertEquals("192.168.1.23", detail.text(R.id.tv_wifi_ip))
        assertEquals("断开连接", detail.text(R.id.tv_connect_or_disconnect))

        val other = openDetail(main, tab, "OldNet")
        assertEquals("WEP", other.text(R.id.tv_wifi_encryption_type))
        assertEquals("立即连接", other.text(R.id.tv_connect_or_disconnect))
    }

    @Test
    fun savedNetworkConnectsDirectlyAndABadRecordLeadsToSettings() {
        // Saved configurations keep the SSID in double quotes, as Android stores them.
        val savedId = wifiManager.addNetwork(WifiConfiguration().apply { SSID = "\"OldNet\"" })
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "OldNet")
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        // A saved network is enabled directly, so no password dialog opens.
        assertNull(ShadowDialog.getLatestDialog())
        // The shadow records enableNetwork as (networkId, disableOthers), so true means all other
        // networks are disabled.
        assertEquals(android.util.Pair(savedId, true), shadowOf(wifiManager).lastEnabledNetwork)
        assertEquals("连接中...", detail.text(R.id.tv_connect_or_disconnect))

        // For a network that was saved before connecting, an authentication error is read as a
        // stale record, not a wrong password. wrongPasswordGivesToastAndLetsTheUserRetry sends the
        // same broadcast and gets a retry instead.
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle()
        assertEquals("该WiFi保留错误的记录,请前往系统设置页面清除", ShadowToast.getTextOfLatestToast())
        assertEquals("清除错误的WiFi记录", detail.text(R.id.tv_connect_or_disconnect))
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).nextStartedActivity.action)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun passwordDialogConfiguresWpaAndConnectedBroadcastClosesDetail() {
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "OfficeNet")
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        typePassword("office-secret")

        val config = wifiManager.configuredNetworks.single { it.SSID == "\"OfficeNet\"" }
        // The key is stored in quotes, and WPA_PSK is set because the scan capabilities say
        // WPA2-PSK.
        assertEquals("\"office-secret\"", config.preSharedKey)
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        assertEquals(android.util.Pair(config.networkId, true), shadowOf(wifiManager).lastEnabledNetwork)
        assertEquals("连接中...", detail.text(R.id.tv_connect_or_disconnect))

        // Connection info must name OfficeNet before the CONNECTED broadcast arrives, so that the
        // detail screen sees its own network connected and closes.
        connectTo("OfficeNet")
        sendNetworkState(NetworkInfo.DetailedState.CONNECTED)
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
    }

    @Test
    fun shortPasswordIsRefusedThenAnOpenNetworkIsConfigured() {
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "CafeFree")
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        val dialog = typePassword("1234567")
        // Seven characters are refused with a toast; the dialog stays open and nothing is
        // configured.
        assertEquals("请至少输入8位有效密码", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(wifiManager.configuredNetworks.isEmpty())

        // Eight characters pass the length check even though CafeFree is open. The configuration
        // then uses key management NONE, taken from the [ESS] capabilities.
        typePassword("12345678")
        assertFalse(dialog.isShowing)
        val config = wifiManager.configuredNetworks.single { it.SSID == "\"CafeFree\"" }
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
    }

    @Test
    fun wrongPasswordGivesToastAndLetsTheUserRetry() {
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "OldNet")
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        typePassword("old-wep-key")
        val config = wifiManager.configuredNetworks.single { it.SSID == "\"OldNet\"" }
        // A WEP key is stored in quotes in slot 0 of wepKeys.
        assertEquals("\"old-wep-key\"", config.wepKeys[0])

        // This network was configured from the dialog, so the same error reads as a wrong
        // password. The button goes back to its connect label and stays enabled, and the screen
        // stays open.
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("立即连接", detail.text(R.id.tv_connect_or_disconnect))
        assertTrue(detail.findViewById<View>(R.id.tv_connect_or_disconnect).isEnabled)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun disconnectOpensSystemWifiSettingsAndClosesWhenTheNetworkDrops() {
        val (main, tab) = launchTab()
        val detail = openDetail(main, tab, "HomeNet")
        detail.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        // Tapping the button on the connected network opens WifiDisconnectDialog rather than
        // disconnecting, and agreeing only opens system settings.
        val dialog = ShadowDialog.getLatestDialog() as WifiDisconnectDialog
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).nextStartedActivity.action)
        assertFalse(detail.isFinishing)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes the network that setUp added under id 7, so connectivity no longer reports
        // Wi-Fi. The broadcast then announces the drop, and the detail screen closes only after
        // it.
        shadowOf(cm).removeNetwork(ShadowNetwork.newInstance(7))
        sendNetworkState(NetworkInfo.DetailedState.DISCONNECTED)
        assertTrue(detail.isFinishing)

        // The row that showed 已连接 is bound again as an unconnected one.
        val row = rowOf(tab, tab.adapterTT!!.data.indexOfFirst { it.ssid == "HomeNet" })
        assertEquals("连接", row.findViewById<TextView>(R.id.tv_click_connect).text.toString())
        assertEquals("", row.findViewById<TextView>(R.id.tv_wifi_connect).text.toString())
    }

    @Test
    fun antiFreeloadCheckMarksThreeRowsSafeAndEndsOnCheckAgain() {
        val clock = TestScheduler()
        // Computation-scheduler timers now advance only through clock.advanceTimeBy, so the check
        // steps happen at exact points in time.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val (main, tab) = launchTab()
        tab.requireView().findViewById<View>(R.id.tv_rubbing_net_go).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SafeSpeedJDYActivity::class.java.name, intent.component!!.className)
        // Robolectric records started activities without creating them, so the check screen is
        // built from the recorded intent.
        val check = Robolectric.buildActivity(SafeSpeedJDYActivity::class.java, intent).setup().get()

        check.findViewById<View>(R.id.tv_start).performClick()
        assertEquals("检测中", check.text(R.id.tv_start))
        // After 2 seconds the first row is safe and the second is still pending. After 6 seconds
        // in all, all three rows are safe and the start button offers to check again.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        idle()
        assertEquals("安全", check.text(R.id.tv_progress_name_1))
        assertEquals("待检查", check.text(R.id.tv_progress_name_2))
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        idle()
        for (id in listOf(R.id.tv_progress_name_1, R.id.tv_progress_name_2, R.id.tv_progress_name_3)) {
            assertEquals("安全", check.text(id))
        }
        assertEquals("再次检测", check.text(R.id.tv_start))
    }

    @Test
    fun withoutLocationPermissionThePanelAsksAndADenialShowsTheToast() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // As after the user agreed on the splash screen: analytics start and the current activity is recorded.
        (app as KSDMyApplication).initUmeng()
        val (main, tab) = launchTab()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.ll_wifi_no_loca).visibility)
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.ll_wifi_list).visibility)

        tab.requireView().findViewById<View>(R.id.tv_wifi_loca).performClick()
        idle()
        val request = shadowOf(main).lastRequestedPermission
        // The test answers the recorded permission request itself, with PERMISSION_DENIED for
        // every permission asked.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals("App需要授予定位权限扫描附近WiFi", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withGpsOffTheGuideDialogShows() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val (_, tab) = launchTab()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is GpsGuideDialog && dialog.isShowing)
        // With GPS off, the tab shows GpsGuideDialog and leaves the list empty.
        assertEquals(0, tab.adapterTT!!.itemCount)
    }

    @Test
    fun aLoadingDialogDismissedRightAfterItIsShownNeverStays() {
        val (main, tab) = launchTab()
        // Each dialog is dismissed in the same main-looper turn it was shown in. After idling, no
        // KSDProgressDialogFragment may remain in MainActivity's fragment manager.
        main.showProgressDialog(R.string.loaing)
        main.dismissProgressDialog()
        tab.showProgressDialog(R.string.loaing)
        tab.dismissProgressDialog()
        idle()
        assertTrue(main.supportFragmentManager.fragments.none { it is KSDProgressDialogFragment })
    }

    @Test
    fun closingTheAppRightAfterAConnectionChangeReleasesTheTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val home = controller.get().supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>().single()
        val tab = home.childFragmentManager.fragments.filterIsInstance<WifiJDYFragment>().single()
        // connectChange is called directly, as a connection broadcast would call it, and the
        // activity is destroyed before the looper runs any work that call posted.
        tab.connectChange("CONNECTED", "HomeNet")
        controller.pause().stop().destroy()
        idle()
        // EventBus.getDefault() is shared by the whole process, so a tab still registered after
        // destroy would stay reachable from it.
        assertFalse(EventBus.getDefault().isRegistered(tab))
    }

    @Test
    fun recreatedMainShowsOneHomePage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // On recreate the fragment manager restores the old home fragment, so exactly one may
        // exist afterwards.
        controller.recreate()
        idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is BatteryHomeFragment })
    }

    @Test
    fun aNetworkNamedByOneQuoteIsShownAndAnOpenOneConnectsWithoutPassword() {
        // The connected SSID is a single double-quote character, and the header is expected to
        // show it unchanged.
        connectTo("\"")
        val (_, tab) = launchTab()
        assertEquals("\"", tab.text(R.id.tv_wifi_name))

        // connect is called directly with [ESS], which names no security. The configuration it
        // creates uses key management NONE with no password asked.
        WifiHelper.instance.connect("CafeFree", "[ESS]")
        val config = wifiManager.configuredNetworks.single { it.SSID == "\"CafeFree\"" }
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
    }

    // ---- helpers ----

    /** The app keeps WifiScanner and WifiHelper for the process; each test has a new Application. */
    private fun resetProcessSingletons() {
        // Setting the static field to null makes the next use fetch the WifiManager of the new
        // Application.
        WifiScanner::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.set(null, null)
        (WifiScanner::class.java.getDeclaredField("wifiInfoList").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val lazy = WifiHelper::class.java.getDeclaredField("lazyInstance").apply { isAccessible = true }.get(null)
        // This is the marker Kotlin's default lazy holds until its first read.
        val uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
        // Resetting _value alone is not enough, because the lazy drops its initializer after the
        // first read. A fresh initializer that builds a new WifiHelper is put back.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, uninitialized)
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, { WifiHelper() })
    }

    private fun connectTo(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID(ssid)
            setSupplicantState(SupplicantState.COMPLETED)
            setLinkSpeed(72)
            setInetAddress(InetAddress.getByName("192.168.1.23"))
        }
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    private fun launchTab(): Pair<MainActivity, WifiJDYFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted work so the home fragment and its child tab are attached. single() fails if
        // either one is missing or doubled.
        idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>().single()
        val tab = home.childFragmentManager.fragments.filterIsInstance<WifiJDYFragment>().single()
        return main to tab
    }

    private fun rowOf(tab: WifiJDYFragment, position: Int): View {
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rv_wifi_list)
        // Rows that are off screen have no view holder, so the list is scrolled and laid out
        // first.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openDetail(main: MainActivity, tab: WifiJDYFragment, ssid: String): WifiDetailActivityJS {
        rowOf(tab, tab.adapterTT!!.data.indexOfFirst { it.ssid == ssid }).performClick()
        // Robolectric does not create the detail activity, so it is built from the intent
        // MainActivity recorded, after checking that the intent names WifiDetailActivityJS.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WifiDetailActivityJS::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WifiDetailActivityJS::class.java, intent).setup().get()
    }

    private fun typePassword(password: String): WifiPasswordDialog {
        // Takes the latest dialog, so after a refused password the same dialog is used again for
        // the second try.
        val dialog = ShadowDialog.getLatestDialog() as WifiPasswordDialog
        dialog.findViewById<EditText>(R.id.et_pwd).setText(password)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        return dialog
    }

    private fun sendNetworkState(state: NetworkInfo.DetailedState) {
        val info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
            if (state == NetworkInfo.DetailedState.CONNECTED) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        idle()
    }

    /** A finger pulling the list down from its top, further than the refresh distance. */
    private fun pullDown(view: View) {
        // Every event shares this down time, so together they form one gesture.
        val down = SystemClock.uptimeMillis()
        val x = view.width / 2f
        fun touch(action: Int, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        // After touching down at y 10, the finger makes twenty moves of 30 px, from y 30 to 600.
        for (y in 30..600 step 30) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 600f)
        idle()
    }

    /**
     * idleFor moves the looper clock forward by a second, so work posted with short delays also
     * runs, not only work that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun WifiJDYFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
