package com.xd.wifi.mediumcloud.ext

import android.app.Activity
import android.view.View
import com.xd.wifi.mediumcloud.util.AgreementPrefs

//设置扩展函数
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: T.() -> Unit) = setOnClickListener { (it as T).block() }

/**
 * Uses the same "diary_id" key that getDiaryId reads.
 */
fun setDiaryId(value: Int) {
    AgreementPrefs.put("diary_id", value) // 使用键和值
}



fun getDiaryId(): Int {
    return AgreementPrefs.get("diary_id")?.toInt() ?: 0 // 使用键获取值
}

/**
 * Does nothing when block is null; the Activity receiver is not used.
 */
fun Activity.callIfNotNull(block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * Runs block only while the activity is usable (not finishing, not destroyed).
 */
fun runWithActivity(activity: Activity, block: () -> Unit) {
    if (!activity.isFinishing && !activity.isDestroyed) {
        block()
    }
}
