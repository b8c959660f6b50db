package com.xd.wifi.mediumcloud.util

import android.widget.Toast
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object ToastUtils {
    fun show(msg: String?) {
        Toast.makeText(KSDMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)
}
