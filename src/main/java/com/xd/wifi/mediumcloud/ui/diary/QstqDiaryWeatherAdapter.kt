/*
 * Binds each weather option to a row, showing its name and icon straight from the bean, with no
 * fallback values.
 */
package com.xd.wifi.mediumcloud.ui.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

class QstqDiaryWeatherAdapter :BaseQuickAdapter<QstqWeatherBean, BaseViewHolder>(R.layout.item_weather) {
    override fun convert(holder: BaseViewHolder, item: QstqWeatherBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
