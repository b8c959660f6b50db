/*
 * Keeps the speed-test history as one Gson JSON string in AgreementPrefs, with the newest entry
 * first. Every call reads or rewrites the whole list. removeAll stores an empty string, which
 * getHistoryList turns into an empty list.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xd.wifi.mediumcloud.util.AgreementPrefs

object NetSpeedHistoryUtils {

    fun addNetSpeed(bean: NetSpeedBean) {
        // With 20 or more entries stored, the last (oldest) one is dropped before the new one goes
        // first. For example, 20 entries stay 20, while 5 become 6.
        val historyList = getHistoryList()
        // 最多只能存储20条历史网速的数据
        if (historyList.size >= 20) {
            // 删除最后一条
            historyList.removeAt(historyList.size - 1)
            // 最新的放在首位
            historyList.add(0, bean)
        } else {
            historyList.add(0, bean)
        }
        AgreementPrefs.put("net_speed_history_list", Gson().toJson(historyList))
    }

    fun getHistoryList(): MutableList<NetSpeedBean> {
        val netSpeedJson = AgreementPrefs.get("net_speed_history_list")

        if (netSpeedJson.isNullOrEmpty()) {
            return arrayListOf()
        }

        val listType = object : TypeToken<MutableList<NetSpeedBean>>() {}.type

        // The return inside apply exits getHistoryList itself. A parsed null or an empty array
        // both give a new empty list.
        return Gson().fromJson<MutableList<NetSpeedBean>>(netSpeedJson, listType)?.apply {
            if (isEmpty()) {
                return arrayListOf()
            }
        } ?: arrayListOf()
    }

    fun removeAll() {
        AgreementPrefs.put("net_speed_history_list", "")
    }

}
