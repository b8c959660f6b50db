/*
 * Binds calendar day numbers into the charging-history grid, one Int per cell, where -1 marks a
 * blank cell. A real day shows its number and, when ChargingHistory.isChargingOnDay reports true
 * for it, the accent color and the charging icon.
 */
package com.xd.wifi.mediumcloud.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.util.ChargingHistory

class KSDChargingHistoryAdapter : BaseQuickAdapter<Int?, BaseViewHolder>(R.layout.sj_item_charg_history){

    override fun convert(holder: BaseViewHolder, item: Int?) {
        // A null item throws here, so the list may hold only day numbers or -1.
        bindDayItem(holder, item!!)
    }

    /**
     * 设置Day的显示
     */
    protected fun bindDayItem(holder: BaseViewHolder, day: Int) {
        // A -1 cell is cleared of the day and icon a recycled holder may still show.
        if (day == -1) {
            holder.setText(R.id.tv_day, "")
            holder.getView<ImageView>(R.id.iv_is_charging).visibility = View.INVISIBLE
            return
        }
        holder.setText(R.id.tv_day, "" + day)

        if (ChargingHistory.isChargingOnDay(day)) {
            // Both branches set the color and the icon visibility, because a recycled holder keeps
            // whatever the previous day set.
            holder.setTextColor(R.id.tv_day, context.resources.getColor(R.color.colorAccent))
            holder.getView<ImageView>(R.id.iv_is_charging).visibility = View.VISIBLE
        } else {
            holder.setTextColor(R.id.tv_day, context.resources.getColor(R.color.color333333))
            holder.getView<ImageView>(R.id.iv_is_charging).visibility = View.INVISIBLE
        }
    }
}
