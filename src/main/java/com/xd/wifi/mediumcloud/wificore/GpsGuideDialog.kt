/*
 * Shows a title-less dialog on a transparent window whose one tappable text opens the system
 * location settings and then closes the dialog. The settings screen is started through the host
 * activity with request code 999, so the result goes to that activity's onActivityResult and not
 * to the dialog.
 */
package com.xd.wifi.mediumcloud.wificore

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.xd.wifi.mediumcloud.R

class GpsGuideDialog(context: Activity, theme: Int) : Dialog(context, theme) {
    private val activity: Activity = context

    /**
     * Read-only access to the activity that receives the settings result.
     */
    val hostActivity: Activity
        get() = activity

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.jdy_app_wifi_gps_guide_dialog, null))

        //设置是否能使用取消键关闭对话框
        setCanceledOnTouchOutside(true)
        // The back key and a touch outside both close the dialog, so the user can leave without
        // opening settings.
        setCancelable(true)
        val dialogWindow = window
        dialogWindow!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent background, so only the inflated layout shows.
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<TextView>(R.id.tv_open_gps).setOnClickListener {
            openLocationSettings()
            dismiss()
        }

    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivityForResult(intent, 999)
    }
}
