/*
 * Shows a full-screen explanation for one permission, picked by a string code: "0" for device and
 * "1" for storage. show only goes ahead while that code has not yet been dismissed, and dismiss
 * records the dismissal. The labels are filled in after super.show, because the content view only
 * exists once the first show has run onCreate.
 */
package com.xd.wifi.mediumcloud.ui.splash

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.xd.wifi.mediumcloud.R

class KSDPermissionDialog(context: Context, code: String?) : Dialog(context) {

    /**
     * Always replaced in init by the constructor value; a code other than "0" or "1" makes show do
     * nothing.
     */
    private var code: String? = "0"
    /**
     * Dismissal flags belong to this instance only, so a new dialog object shows again.
     */
    private var deviceDismissed = false
    private var storageDismissed = false

    init {
        this.code = code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sj_splash_dialog_permission)

        // A translucent dark backdrop is stretched over the whole screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun initView() {
        if (code == "0") {
            findViewById<TextView>(R.id.tv_permission_name)!!.text = "设备权限"
            findViewById<TextView>(R.id.tv_permission_content)!!.text = "用于识别设备，进行设备安全保障等功能"
        } else if (code == "1") {
            findViewById<TextView>(R.id.tv_permission_name)!!.text = "存储权限"
            findViewById<TextView>(R.id.tv_permission_content)!!.text = "用于缓存图片，存储相关必要信息"
        }
    }

    // Back closes the owner activity; every key event is consumed.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }


    // Each code is shown only until it has been dismissed once.
    override fun show() {
        Log.e("Permissdialog", "show:" + System.currentTimeMillis() + " code = " + code)
        if (code == "0") {
            if (!deviceDismissed) {
                super.show()
                // This must follow super.show, because findViewById only finds the labels after
                // onCreate has set the content view.
                initView()
            }
        } else if (code == "1") {
            if (!storageDismissed) {
                super.show()
                initView()
            }
        }
    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:" + System.currentTimeMillis() + " code = " + code)
        // Only the current code's flag is set; the dialog closes whatever the code.
        if (code == "0") {
            deviceDismissed = true
        } else if (code == "1") {
            storageDismissed = true
        }
        super.dismiss()
    }
}
