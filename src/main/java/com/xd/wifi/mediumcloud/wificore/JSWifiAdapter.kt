/*
 * Binds each WifiInfo row of a BaseQuickAdapter list to its layout: name, a status line, a connect
 * button and a level icon. convert hands every row to bindWifiItem, which also makes a tap on the
 * row open WifiDetailActivityJS with the item and the fragment given at construction. A row marked
 * current gets the connected text, accent name color and connect icon; any other row takes its
 * status text from the adapter-wide status and its icon from item.level.
 */
package com.xd.wifi.mediumcloud.wificore

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.home.WifiDetailActivityJS
import com.xd.wifi.mediumcloud.ui.home.WifiJDYFragment

//已经连接过
const val WIFI_STATUS_CONNECT_BEFORE = 1

//需要密码
const val WIFI_STATUS_NEED_PWD = 2

/**
 * One status applies to every row of the list; a row's own current flag overrides it when the
 * row is bound.
 */
class JSWifiAdapter(
    private val activity: Activity,
    private val status: Int,
    private val wifiFragment:WifiJDYFragment
) : BaseQuickAdapter<WifiInfo, BaseViewHolder>(R.layout.js_item_wifi_list, null) {
    override fun convert(holder: BaseViewHolder, item: WifiInfo) {
        bindWifiItem(holder, item)
    }

    /**
     * Both branches set the status text, button text, button background and name color, so a
     * recycled holder never keeps these from the row it showed before.
     */
    protected fun bindWifiItem(holder: BaseViewHolder, item: WifiInfo) {
        holder.setText(R.id.tv_item_wifi_name, item.ssid)
        // The listener is replaced on each bind, so a reused view opens the detail screen for the
        // item it now shows.
        holder.itemView.setOnClickListener {
            WifiDetailActivityJS.actionStart(activity, item,wifiFragment)
        }
        val connectButton = holder.getView<TextView>(R.id.tv_click_connect)
//      判断是否连上Wifi
        if (item.current) {
            holder.setText(R.id.tv_wifi_connect, "已连接")
            holder.setTextColor(R.id.tv_item_wifi_name, context.getColor(R.color.colorAccent))
            holder.setImageResource(R.id.iv_item_wifi_level, R.mipmap.icon_wifi_connect)
            connectButton.text = "已连接"
            connectButton.setBackgroundResource(R.drawable.shape_white_999999_19)
        } else {
            // A status other than the two constants clears tv_wifi_connect, so a recycled row
            // does not keep the 已连接 it last held.
            when (status) {
                WIFI_STATUS_NEED_PWD -> {
                    holder.setText(R.id.tv_wifi_connect, "需要密码")
                }
                WIFI_STATUS_CONNECT_BEFORE -> {
                    holder.setText(R.id.tv_wifi_connect, "你曾经成功连过")
                }
                else -> holder.setText(R.id.tv_wifi_connect, "")
            }
            connectButton.text = "连接"
            connectButton.setBackgroundResource(R.drawable.shape_theme_graient_19)
            holder.setTextColor(R.id.tv_item_wifi_name, context.getColor(R.color.color000000))
            // Only levels 1 to 4 set an icon; for any other level iv_item_wifi_level keeps
            // whatever image the holder showed before.
            when (item.level) {
                1 -> {
                    holder.setImageResource(R.id.iv_item_wifi_level, R.mipmap.icon_wifi_lock1)
                }
                2 -> {
                    holder.setImageResource(R.id.iv_item_wifi_level, R.mipmap.icon_wifi_lock2)
                }
                3 -> {
                    holder.setImageResource(R.id.iv_item_wifi_level, R.mipmap.icon_wifi_lock3)
                }
                4 -> {
                    holder.setImageResource(R.id.iv_item_wifi_level, R.mipmap.icon_wifi_lock4)
                }
            }
        }

    }
}
