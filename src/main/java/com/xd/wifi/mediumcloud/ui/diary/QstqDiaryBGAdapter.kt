/*
 * Binds each QstqImageBean to an item_bg row by setting its iconId as the image of iv_bg; no other
 * field of the bean is read.
 */
package com.xd.wifi.mediumcloud.ui.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

class QstqDiaryBGAdapter : BaseQuickAdapter<QstqImageBean, BaseViewHolder>(R.layout.item_bg) {
    override fun convert(holder: BaseViewHolder, item: QstqImageBean) {
        holder.setImageResource(R.id.iv_bg, item.iconId)
    }
}
