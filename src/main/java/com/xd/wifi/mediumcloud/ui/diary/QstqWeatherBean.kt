/*
 * Weather choice that pairs a drawable resource id with an optional display name.
 */
package com.xd.wifi.mediumcloud.ui.diary

class QstqWeatherBean(
    var iconId:Int = 0,
    var name:String? = "",
) {

}
