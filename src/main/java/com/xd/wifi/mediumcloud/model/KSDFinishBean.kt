package com.xd.wifi.mediumcloud.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The type passed in is returned unchanged by itemType, so the adapter picks the layout from
 * it.
 */
class KSDFinishBean(private val type: Int) : MultiItemEntity {

    var itemId : Int ?= null
    var aPositionEnum : String ?= null

    override val itemType: Int
        get() = type

    /**
     * Prints itemId, then the type, joined by "==", for example "3==1".
     */
    override fun toString(): String {
        return "$itemId==$type"
    }

}
