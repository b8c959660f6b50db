/*
 * Background choice that holds only a drawable resource id, which is 0 by default.
 */
package com.xd.wifi.mediumcloud.ui.diary

class QstqImageBean(
    var iconId:Int = 0
) {
}
