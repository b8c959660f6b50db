/*
 * Describes one Wi-Fi network so it can be shown and passed between Android components: its name,
 * password, signal, capabilities and saved-configuration data, plus flags for whether it is saved,
 * hidden or currently connected. It is Parcelable, and writeToParcel and the parcel constructor
 * use the same field order. It is also Comparable, so sorting a list puts the connected network
 * first, then saved ones, then the rest, with each group in descending signal order.
 */
package com.xd.wifi.mediumcloud.wificore

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Parcel
import android.os.Parcelable

/**
 * 描述:wifi的信息
 */
class WifiInfo(): Parcelable,Comparable<WifiInfo> {

    override fun compareTo(other: WifiInfo): Int {
        return this.compareWith(other)}

    /**
     * WIFI名称
     */
    var ssid: String? = null
    /**
     * WIFI密码
     */
    var password: String? = null
    /**
     * 信号等级
     */
    var level: Int = 0
    /**
     * 信号级别
     */
    var signal: Int = 0

    var state: String? = null
    /**
     * 加密方式
     */
    var capabilities: String? = null

    var scanResult: ScanResult? = null
    var config: WifiConfiguration? = null
    var networkId: Int = 0
    var priority: Int = 0
    var bssid: String? = null
    var isConfig: Boolean = false
    var hidden: Boolean = false
    var address: String? = null
    var ip: String? = null
    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected constructor(parcel: Parcel) : this() {
        ssid = parcel.readString()
        password = parcel.readString()
        level = parcel.readInt()
        signal = parcel.readInt()
        state = parcel.readString()
        capabilities = parcel.readString()
        scanResult = parcel.readParcelable(ScanResult::class.java.classLoader)
        config = parcel.readParcelable(WifiConfiguration::class.java.classLoader)
        networkId=parcel.readInt()
        priority=parcel.readInt()
        bssid=parcel.readString()
        ip=parcel.readString()
        address=parcel.readString()
        isConfig=parcel.readByte()!=0.toByte()
        hidden=parcel.readByte()!=0.toByte()
        // current is declared below, but its initializer runs during the this() call, before this
        // body runs, so the value read from the parcel is kept.
        current=parcel.readByte()!=0.toByte()
    }

    /**
     * 是否是当前连接的WIFI
     */
    var current: Boolean = false


    override fun toString(): String {
        return "WifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", level='" + level + '\'' +
                ", isConfig='" + isConfig + '\'' +
                ", pwd='" + password + '\'' +
                ", state='" + state + '\'' +
                ", capabilities='" + capabilities + '\'' +
                '}'
    }

    /**
     * 排序: 当前连接的在前, 其次是已配置的, 同类之间按信号级别
     */
    fun compareWith(o: WifiInfo): Int {
        if (current) {
            return if (o.current) o.signal - signal else -1
        } else if (isConfig) {
            return when {
                o.current -> 1
                o.isConfig -> o.signal - signal
                else -> -1
            }
        } else if (o.current) {
            return 1
        } else if (o.isConfig) {
            return 1
        }
        return o.signal - signal
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        dest.writeString(password)
        dest.writeInt(level)
        dest.writeInt(signal)
        dest.writeString(state)
        dest.writeString(capabilities)
        dest.writeParcelable(scanResult,flags)
        dest.writeParcelable(config,flags)
        dest.writeInt(networkId)
        dest.writeInt(priority)
        dest.writeString(bssid)
        dest.writeString(ip)
        dest.writeString(address)
        // Booleans are written as single bytes, 1 or 0, and read back by checking for non-zero.
        dest.writeByte((if (isConfig) 1 else 0).toByte())
        dest.writeByte((if (hidden) 1 else 0).toByte())
        dest.writeByte((if (current) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR= object:Parcelable.Creator<WifiInfo>{
            override fun createFromParcel(parcel: Parcel): WifiInfo {
                return WifiInfo(parcel)
            }

            override fun newArray(size: Int): Array<WifiInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
