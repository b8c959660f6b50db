/*
 * Shows a centered confirmation dialog on a transparent background, with agree and cancel buttons.
 * The caller sets confirmCallback before the user taps. Agree calls the callback and then
 * dismisses the dialog, while cancel only dismisses it.
 */
package com.xd.wifi.mediumcloud.wificore

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.xd.wifi.mediumcloud.R

class WifiDisconnectDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    interface ConfirmCallback {
        fun sure()
    }

    /**
     * Optional; when it is null, tapping agree just closes the dialog.
     */
    var confirmCallback: ConfirmCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.js_dialog_wifi_disconnect)
        // Touching outside the dialog and pressing back both leave it open, so only the two
        // buttons can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        // The window is asserted non-null, so a dialog without a window would throw here.
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Each button gets its own listener instance, and the listener tells the buttons apart by
        // view id.
        findViewById<View>(R.id.btn_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.btn_agree).setOnClickListener(ButtonClickListener())
    }

    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_agree -> {
                    // The callback runs before dismiss, so it sees the dialog still showing.
                    confirmCallback?.sure()
                    dismiss()
                    return
                }
                R.id.btn_cancel -> {
                    dismiss()
                    return
                }
                else -> return
            }
        }
    }
}
