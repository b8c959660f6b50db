/*
 * Runs a Wi-Fi scan and turns the results into a list of entries with one entry per network name,
 * which is handed to a single observer. start first checks that Wi-Fi is on, that location
 * permission is granted and, in one case, that GPS is on. If a check fails it reports that through
 * the observer; otherwise it calls scanWifi. scanWifi removes repeated names, builds entries in
 * updateWifiList and passes the shared wifiInfoList to the observer. As a singleton, the object
 * keeps the observer, manager and list between calls, and scanWifi needs start to have set the
 * observer and manager first.
 */
package com.xd.wifi.mediumcloud.wificore

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import java.util.Collections

object WifiScanner {
    private var wifiObserver: WifiEventListener? = null
    private var wifiManager: WifiManager? = null

    //存放WiFi信息集合
    private val wifiInfoList = mutableListOf<WifiInfo>()


    /**
     * Each call replaces the previous observer. The manager is created from the first context
     * passed in and reused after that.
     */
    fun start(context: Context, wiFiObserver: WifiEventListener) {
        this.wifiObserver = wiFiObserver
        if (wifiManager==null)
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiManager = wifiManager!!
        if (wifiManager.isWifiEnabled) {
            wiFiObserver.onWifiStateChange(true)
            // 6.0版本获取WiFi信息前判断定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // On Android 8.0 and later, GPS is checked only while no list has been built.
                    // Once wifiInfoList has entries, later calls scan without checking GPS.
                    if (wifiInfoList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!GpsStatusChecker.isGpsEnabled()) {
                            //gps 权限
                            wiFiObserver.onGpsPermissionDeny()
                        } else {
                            scanWifi()
                        }
                    } else {
                        scanWifi()
                    }
                } else {
                    //定位权限
                    wiFiObserver.onLocationPermissionDeny()
                }
            } else {
                scanWifi()
            }
        } else {
            wiFiObserver.onWifiStateChange(false)
        }
    }

    fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (!hasPermission(permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Below Android 6.0 every permission counts as granted. Otherwise the check uses the
     * application context from KSDMyApplication, not the context passed to start.
     */
    private fun hasPermission(permission: String): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
            KSDMyApplication.getContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 扫描WiFi列表，搜索附近WiFi：
     */
    private fun scanWifi() {
        //先进行扫描
        wifiManager!!.startScan()

        //然后拿到扫描结果
        val srList = wifiManager!!.scanResults
        val refSrList = filterDuplicateSsid(srList)
        Log.e("wifi list ", "refresh = $refSrList")
        // An empty filtered result sends a new empty list, and wifiInfoList keeps its old entries,
        // so the GPS check in start stays skipped.
        if (refSrList.isEmpty()) {
            wifiObserver!!.onWiFiListChange(mutableListOf())
        } else {
            updateWifiList(refSrList)
            // The observer gets the shared list itself, so later scans clear and refill the same
            // object it holds.
            wifiObserver!!.onWiFiListChange(wifiInfoList)
        }
    }

    private fun updateWifiList(refSrList: List<ScanResult>) {
        val list = mutableListOf<WifiInfo>()
        val connectInfo = wifiManager!!.connectionInfo
        for (i in refSrList.indices) {
            val scanResult = refSrList[i]
            val wifiInfo = WifiInfo().apply {
                ssid = scanResult.SSID
                state = "无效字段"
                capabilities = scanResult.capabilities
                val scanCapabilities = scanResult.capabilities
                // The same raw reading is mapped to 0 to 4 for level and to 0 to 99 for signal.
                val level = WifiManager.calculateSignalLevel(scanResult.level, 5)
                val signal = WifiManager.calculateSignalLevel(scanResult.level, 100)
                this.level = level
                this.signal = signal
                networkId = scanResult.frequency
                this.scanResult = scanResult
                val sbStr = StringBuilder()
                // WPA is tested before WEP, so capabilities that name both count as WPA/WPA2.
                // Anything with neither is labelled open.
                if (scanCapabilities.contains("WPA") || scanCapabilities.contains("wpa")) {
                    ip = "需要密码的WIFI"
                    sbStr.append("WPA/WPA2")
                } else if (scanCapabilities.contains("WEP") || scanCapabilities.contains("wep")) {
                    ip = "需要密码的WIFI"
                    sbStr.append("WEP")
                } else {
                    ip = "无需密码的WIFI"
                    sbStr.append("开放WIFI")
                }
                hidden = true
                bssid = sbStr.toString()
            }
            list.add(wifiInfo)
            //Wifi状态和已连接图标显示
            if (connectInfo != null && scanResult.SSID == WifiUtils.stripQuotes(connectInfo.ssid)
                && connectInfo.supplicantState == SupplicantState.COMPLETED
            ) {
                // An entry is marked current only when its SSID equals the connected SSID with
                // quotes stripped and the supplicant state is COMPLETED.
                wifiInfo.current = true
            } else {
                wifiInfo.current = false
            }
            wifiInfo.address = scanResult.BSSID
            //列表排序
            Collections.sort(list)
        }
        // The shared list is cleared only after every entry is built, then refilled in the order
        // of the local list.
        wifiInfoList.clear()
        wifiInfoList.addAll(list)
    }

    /**
     * 移除相同名称WiFi。
     */
    fun filterDuplicateSsid(oldSr: List<ScanResult>): List<ScanResult> {
        // Keeps the first result for each non-empty SSID, in scan order. For example, SSIDs [A,
        // "", A, B] give [A, B].
        val newSr = mutableListOf<ScanResult>()
        for (sr in oldSr) {
            if (!TextUtils.isEmpty(sr.SSID) && !containsSsid(newSr, sr.SSID)) {
                newSr.add(sr)
            }
        }
        return newSr
    }

    /**
     * 判断相同名称WiFi是否已经存在。
     */
    fun containsSsid(sr: List<ScanResult>, name: String): Boolean {
        // Entries with an empty SSID are skipped, so an empty name never matches. The search
        // checks each entry in turn, so filtering does work proportional to the square of the
        // result count.
        for (temp in sr) {
            if (TextUtils.isEmpty(temp.SSID)) {
                continue
            }
            if (temp.SSID == name) {
                return true
            }
        }
        return false
    }
}
