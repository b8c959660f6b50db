package com.xd.wifi.mediumcloud.ui.huoshan

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One cell of the picture grid: itemType 1 is a photo at [url], 2 an ad slot, 4 the camera entry.
 */
class QstqChoosePicBean(val url: String, override val itemType: Int) : MultiItemEntity
