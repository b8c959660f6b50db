/*
 * Binds one stored diary record to a list row: the day number, the month with its weekday, a
 * shortened title, and weather, mood and background images. Each of the three optional beans falls
 * back to a fixed icon and label when it is absent, so every row shows some value. time and title
 * are asserted non-null, so a record missing either one throws during binding.
 */
package com.xd.wifi.mediumcloud.ui.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.util.DateUtils

class QstqDiaryListAdapter : BaseQuickAdapter<QstqWriteRecordBean, BaseViewHolder>(R.layout.item_diary_record) {
    override fun convert(holder: BaseViewHolder, item: QstqWriteRecordBean) {
        holder.setText(R.id.tv_day, item.time!![2].toString())
        // Produces "/" plus the month and a space, followed by the weekday computed from all three
        // date parts.
        holder.setText(R.id.tv_month_week, "/${item.time!![1]} ${DateUtils.getWeek(item.time!![0],item.time!![1],item.time!![2])}")
        // A 15-character title shows its first 12 characters plus "..."; a title of exactly 12
        // characters is shown whole.
        if (item.title!!.length > 12){
            holder.setText(R.id.tv_rzbt, item.title!!.substring(0,12)+"...")
        }else{
            holder.setText(R.id.tv_rzbt, item.title)
        }
        if (item.qstqWeatherBean != null){
            holder.setImageResource(R.id.iv_weather, item.qstqWeatherBean!!.iconId)
            holder.setText(R.id.tv_weather, item.qstqWeatherBean!!.name)
        }else{
            holder.setImageResource(R.id.iv_weather, R.mipmap.icon_weather_1)
            holder.setText(R.id.tv_weather, "晴天")
        }


        if (item.qstqFeelBean != null){
            holder.setImageResource(R.id.iv_feel, item.qstqFeelBean!!.iconId)
            holder.setText(R.id.tv_feel, item.qstqFeelBean!!.name)
        }else{
            holder.setImageResource(R.id.iv_feel, R.mipmap.icon_feel_4)
            holder.setText(R.id.tv_feel, "幸福")
        }


        if (item.qstqImageBean != null){
            holder.setImageResource(R.id.iv_bg, item.qstqImageBean!!.iconId)
        }else{
            holder.setImageResource(R.id.iv_bg, R.mipmap.icon_bg_1)
        }


    }

}
