/*
 * Listens to system battery and power broadcasts for the life of the ViewModel and republishes
 * them as LiveData events. The receiver is registered in the constructor and unregistered in
 * onCleared. Each ACTION_BATTERY_CHANGED becomes a KSDBatteryChangeEvent on changeEvent plus a
 * connection event on connectEvent. Plugging in posts a connection event built from the sticky
 * battery intent, and unplugging posts one marked not connected. The last computed percentage is
 * kept in batteryPercent and shared between these branches, so connection events carry whatever
 * the most recent battery change reported.
 */
package com.xd.wifi.mediumcloud.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.xd.wifi.mediumcloud.model.KSDBatteryChangeEvent
import com.xd.wifi.mediumcloud.model.KSDBatteryConnectEvent

import java.text.DecimalFormat

class KSDBatteryViewModel(mApp: Application) : AndroidViewModel(mApp) {

    /**
     * Inner class, so that onReceive can write this ViewModel's LiveData and batteryPercent
     * directly.
     */
    private val receiver = BatteryBroadcastReceiver()
    /**
     * Kept so that onCleared unregisters from the same context the receiver was registered with.
     */
    private val application: Application = mApp

    val changeEvent = MutableLiveData<KSDBatteryChangeEvent>()
    val connectEvent = MutableLiveData<KSDBatteryConnectEvent>()
    /**
     * Percentage from the latest ACTION_BATTERY_CHANGED. It stays 0 until the first one arrives.
     */
    private var batteryPercent = 0
    /**
     * Posted true on ACTION_POWER_CONNECTED; nothing in this class posts false.
     */
    val powerConnected = MutableLiveData<Boolean>()

    init {
        registerReceiver(mApp)
    }


    private fun registerReceiver(application: Application) {
        //注册监听电池的广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the current battery
        // state straight away. As a result, changeEvent gets a first value right after
        // construction.
        application.registerReceiver(receiver, intentFilter)
    }

    override fun onCleared() {
        super.onCleared()
        try {
            application.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // the receiver may already be unregistered
        }
    }

    inner class BatteryBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    // This action and the two below only log; nothing is posted for them.
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }
                Intent.ACTION_BATTERY_LOW -> {
                    //电池电量不足
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    //电池电量正常
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    //已插入电源(无论是交流电还是usb)
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // This broadcast carries no battery extras, so they are read from the sticky
                    // ACTION_BATTERY_CHANGED.
                    val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: intent

                    // Plug types other than the three logged below are still stored unchanged in
                    // connectType.
                    val plugType = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)
                    when (plugType) {
                        BatteryManager.BATTERY_PLUGGED_AC -> Log.d(
                            "BatteryState",
                            "充电方式=BATTERY_PLUGGED_AC"
                        )
                        BatteryManager.BATTERY_PLUGGED_USB -> Log.d(
                            "BatteryState",
                            "充电方式=BATTERY_PLUGGED_USB"
                        )
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> Log.d(
                            "BatteryState",
                            "充电方式=BATTERY_PLUGGED_WIRELESS"
                        )
                    }
                    val healthState =
                        battery.getIntExtra(
                            BatteryManager.EXTRA_HEALTH,
                            BatteryManager.BATTERY_HEALTH_UNKNOWN
                        )
                    // The extra is in tenths of a degree Celsius, and integer division truncates
                    // it: 305 becomes 30.
                    val temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
                    //设置充电状态数据
                    val powerConnect = KSDBatteryConnectEvent()
                    powerConnect.isConnected = true
                    powerConnect.connectType = plugType
                    // Taken from the last battery change rather than from this broadcast, so it is
                    // 0 if no change has been received yet.
                    powerConnect.percent = batteryPercent
                    powerConnect.batteryHealth = healthState
                    powerConnect.batteryTem = "$temperature"
                    connectEvent.postValue(powerConnect)
                    powerConnected.postValue(true)
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    //已断开电源(无论是交流电还是usb)
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    // Unlike the connect branch, this case reads no battery extras.
                    connectEvent.postValue(KSDBatteryConnectEvent(false))
                }
                Intent.ACTION_BATTERY_CHANGED -> {
                    val entity = KSDBatteryChangeEvent()
                    //电池电压
                    val voltage = intent.getIntExtra(
                        BatteryManager.EXTRA_VOLTAGE,
                        0
                    )
                    // Converts millivolts to volts with one decimal: 4123 gives 4.123 and "4.1V".
                    // A missing extra gives "0.0V".
                    val voltageStr = DecimalFormat("#0.0").format(voltage.toDouble() / 1000) + "V"
                    entity.batteryVoltage = voltageStr
                    //电池技术
                    val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                    Log.d("BatteryState", "technology=$technology")
                    entity.technology = technology
                    //温度十倍
                    val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    Log.d("BatteryState", "temperature=$temp")
                    // Uses the same tenths-of-a-degree truncation as the connect branch. The
                    // result is kept as a string and reused for the connection event below.
                    val strTemp = "" + temp / 10
                    entity.batteryTem = strTemp
                    //充电状态
                    val status = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN
                    )
                    entity.status = status
                    Log.d("BatteryState", "status=$status")
                    //当前电量
                    val level = intent.getIntExtra(
                        BatteryManager.EXTRA_LEVEL,
                        0
                    )
                    Log.d("BatteryState", "level=$level")
                    //最大容量
                    val scale = intent.getIntExtra(
                        BatteryManager.EXTRA_SCALE,
                        0
                    )
                    Log.d("BatteryState", "scale=$scale")
                    //电池剩余电量
                    val levelPercent = (level.toFloat() / scale.toFloat() * 100).toInt()
                    // Saved so that a later ACTION_POWER_CONNECTED can report it.
                    batteryPercent = levelPercent
                    Log.d("BatteryState", "levelPercent=$levelPercent%")
                    entity.percent = levelPercent
                    entity.batteryPercent = "$levelPercent%"
                    //电池健康
                    val healthState =
                        intent.getIntExtra(
                            BatteryManager.EXTRA_HEALTH,
                            BatteryManager.BATTERY_HEALTH_UNKNOWN
                        )
                    entity.batteryHealth = healthState
                    // Only logs the state; the value is stored in the entity whatever it is.
                    when (healthState) {
                        BatteryManager.BATTERY_HEALTH_COLD -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_COLD"
                        )
                        BatteryManager.BATTERY_HEALTH_DEAD -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_DEAD"
                        )
                        BatteryManager.BATTERY_HEALTH_GOOD -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_GOOD"
                        )
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_OVERHEAT"
                        )
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_OVER_VOLTAGE"
                        )
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> Log.d(
                            "BatteryState",
                            "BATTERY_HEALTH_UNSPECIFIED_FAILURE"
                        )
                    }
                    // postValue hands the value to the main thread. If another value is posted to
                    // the same LiveData before this one is dispatched, observers see only the
                    // newer value.
                    changeEvent.postValue(entity)
                    //发送当前充电状态
                    val powerConnect = KSDBatteryConnectEvent()
                    // CHARGING counts as connected, and so does FULL while still plugged in.
                    powerConnect.isConnected = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    // The plug type is the one the broadcast carries (0 when unplugged).
                    powerConnect.connectType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                    // This is the shared percentage just computed above, so here it always matches
                    // entity.percent.
                    powerConnect.percent = batteryPercent
                    powerConnect.batteryHealth = healthState
                    // Reuses the truncated temperature string from the change event.
                    powerConnect.batteryTem = strTemp
                    connectEvent.postValue(powerConnect)
                }
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }
}
