/*
 * Binds each stored NetSpeedBean to one cs_item_netspeed_history row, showing its creation time,
 * download speed, upload speed and nds value as text.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

/**
 * 网速历史记录 的适配器
 */
class NetSpeedHistoryAdapter(
    private val activity: Activity,
) :
    BaseQuickAdapter<NetSpeedBean, BaseViewHolder>(R.layout.cs_item_netspeed_history) {

    /**
     * Every field is set on each bind, so a recycled holder never keeps text from an earlier row.
     */
    override fun convert(holder: BaseViewHolder, item: NetSpeedBean) {
        holder.setText(R.id.tv_createTime, item.createTime)
        holder.setText(R.id.tv_downSpeed, item.downSpeed)
        holder.setText(R.id.tv_upSpeed, item.upSpeed)
        holder.setText(R.id.tv_nds, item.nds)
    }

}
