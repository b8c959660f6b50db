/*
 * Callback for edit actions, keyed by a type string the caller supplies.
 */
package com.xd.wifi.mediumcloud.ui.diary

interface QstqEditDiaryInterface {
    fun edit(type:String)
}
