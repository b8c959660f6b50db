/*
 * Shows a message as a short toast through the application context, so no activity is needed.
 */
package com.xd.wifi.mediumcloud.util

import android.widget.Toast
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object ToastUtils {
    fun show(msg: String?) {
        Toast.makeText(KSDMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
