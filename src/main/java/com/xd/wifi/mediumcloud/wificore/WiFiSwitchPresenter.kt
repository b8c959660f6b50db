/*
 * Waits for Wi-Fi to be switched on and tells a WifiSwitchListener. Constructing the presenter
 * registers a WiFiStateChangeReceiver for WIFI_STATE_CHANGED_ACTION on the given context. When a
 * broadcast reports WIFI_STATE_ENABLED, the receiver calls wifiSwitchOpen and then unregisters
 * itself. With a null context nothing is registered and the listener is never called.
 */
package com.xd.wifi.mediumcloud.wificore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.util.Log

class WiFiSwitchPresenter(private var context: Context? = null, private var listener: WifiSwitchListener? = null) {

    private var receiver: BroadcastReceiver? = null

    private fun getReceiver(): BroadcastReceiver? {
        if (receiver == null) {
            synchronized(WiFiStateChangeReceiver::class.java) {
                if (receiver == null) {
                    receiver = WiFiStateChangeReceiver()
                }
            }
        }
        return receiver
    }

    init {
        registerReceiver()
    }

    private fun registerReceiver() {
        val wiFiFilter = IntentFilter()
        wiFiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        this.context?.registerReceiver(getReceiver(), wiFiFilter)
    }

    /**
     * Any exception, such as from unregistering a receiver that is already unregistered, is
     * swallowed; receiver is never reset to null, so a repeated call only reaches that catch.
     */
    fun unregisterReceiver() {
        if (receiver != null)
            try {
                context?.unregisterReceiver(receiver)
            } catch (e: Exception) {
            }
    }


    inner class WiFiStateChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // If the extra is missing, the state defaults to 0, which is not WIFI_STATE_ENABLED,
            // so that intent is ignored.
            val state = intent!!.getIntExtra(
                WifiManager.EXTRA_WIFI_STATE,
                0
            )
            Log.e("wifi change ", "status =$state")
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                listener?.wifiSwitchOpen()
                unregisterReceiver()
            }
        }
    }
}
