/*
 * One diary entry: an id, the time as an int array, a title and body, and optional weather, mood
 * and background choices.
 */
package com.xd.wifi.mediumcloud.ui.diary

class QstqWriteRecordBean(
    var id:Int = 0,
    var time:IntArray ?= null,
    var title:String? = "",
    var content:String? = "",
    var qstqWeatherBean: QstqWeatherBean? = null,
    var qstqFeelBean: QstqFeelBean?  =null,
    var qstqImageBean: QstqImageBean? = null,
) {

}
