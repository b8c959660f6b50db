/*
 * Fills each item_weather row from a QstqFeelBean, putting its name into tv_name and the drawable
 * resource iconId into iv_weather.
 */
package com.xd.wifi.mediumcloud.ui.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

class QstqDiaryFeelAdapter :
    BaseQuickAdapter<QstqFeelBean, BaseViewHolder>(R.layout.item_weather) {

    override fun convert(holder: BaseViewHolder, item: QstqFeelBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
