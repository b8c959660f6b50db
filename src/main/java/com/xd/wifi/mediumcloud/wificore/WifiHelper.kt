/*
 * Connects the device to a Wi-Fi network by SSID through the system WifiManager, which it reaches
 * from the application context. connect first looks for a saved configuration whose SSID, with
 * quotes removed, equals the given one, and enables it. If there is none, parseCipher maps the
 * capabilities text to a cipher type, createConfiguration builds a matching WifiConfiguration, and
 * the result is added and then enabled. A failed enable shows a toast. One shared instance is
 * created lazily through the companion.
 */
package com.xd.wifi.mediumcloud.wificore

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import com.xd.wifi.mediumcloud.util.ToastUtils

class WifiHelper {

    private val label = "wifi操作"
    /**
     * This is read when the single instance is built, so the application instance must already
     * exist before instance is first used.
     */
    private val context: Context = KSDMyApplication.instance.applicationContext
    private val wifiManager:WifiManager =context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    // 连接指定WIFI
    fun connect(ssid: String?, capabilities: String?, password: String? = null) {
        var result: Boolean = false
        // 已保存过这个wifi则直接启用
        val savedConfig = wifiManager.configuredNetworks.find {
            // Saved SSIDs are stored wrapped in double quotes, so the quotes are stripped before
            // comparing. A null ssid never matches here.
            it.SSID.replace("\"", "").equals(ssid)
        }
        if (savedConfig != null) {
            result = wifiManager.enableNetwork(savedConfig.networkId, true)
        } else {
            // addNetwork returns -1 when the system rejects the configuration, and enabling -1
            // then fails, which leads to the toast below. A null ssid or password becomes an empty
            // string.
            result = wifiManager.enableNetwork(wifiManager.addNetwork(createConfiguration(ssid ?: "", password ?: "", parseCipher(capabilities ?: ""))), true)
         }
        if (result == false) {
            ToastUtils.show("连接失败")
        }
    }

    private fun createConfiguration(ssid: String, password: String, cipher: WifiCipherType): WifiConfiguration {
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        // WifiConfiguration expects a plain-text SSID in double quotes, so Home becomes "Home".
        config.SSID = "\"" + ssid + "\""

        val savedConfig = wifiManager.configuredNetworks.find {
            it.SSID == "\"" + ssid + "\""
        }
        // Any saved network with the same quoted SSID is removed, and the change is saved, before
        // the new configuration is added.
        if (savedConfig != null) {
            //存在这个WIFI,立马删除
            wifiManager.removeNetwork(savedConfig.networkId)
            wifiManager.saveConfiguration()
        }

        if (cipher == WifiCipherType.WIFI_CIPHER_NO_PASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else if (cipher == WifiCipherType.WIFI_CIPHER_WEP) {
            config.hiddenSSID = true
            config.wepKeys[0] = "\"" + password + "\""
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (cipher == WifiCipherType.WIFI_CIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.status = WifiConfiguration.Status.ENABLED
        }
        return config
    }

    /**
     * The checks run in order, so WEP wins over PSK, and anything with neither is treated as open.
     * For example, "[WPA2-PSK-CCMP][ESS]" contains PSK and yields WIFI_CIPHER_WPA.
     */
    private fun parseCipher(capabilities: String): WifiCipherType {
        var cipher: WifiCipherType = WifiCipherType.WIFI_CIPHER_NO_PASS
        //需连接的wifi加密方式
        when {
            capabilities.contains("WEP") -> // 判断wifi是wep加密方式
                cipher = WifiCipherType.WIFI_CIPHER_WEP
            capabilities.contains("PSK") -> // 判断wifi是wpa加密方式
                cipher = WifiCipherType.WIFI_CIPHER_WPA
            capabilities.contains("WPS") -> // 判断wifi是没有加密
                cipher = WifiCipherType.WIFI_CIPHER_NO_PASS
            else -> cipher = WifiCipherType.WIFI_CIPHER_NO_PASS
        }
        return cipher
    }


    companion object {
        //线程安全的懒加载单例
        private val lazyInstance: Lazy<WifiHelper> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiHelper() }
        val instance get() = lazyInstance.value
    }
}
