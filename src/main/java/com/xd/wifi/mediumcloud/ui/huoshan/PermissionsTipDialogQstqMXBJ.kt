/*
 * Shows a tip dialog telling the user where in system settings to enable a permission. Code 1
 * selects the camera text, 2 storage and 3 location; any other value leaves the layout's own title
 * and content. init() builds each message around the app name, read through hostContext. One
 * button calls the listener's sure() and then dismisses, while the other only dismisses.
 */
package com.xd.wifi.mediumcloud.ui.huoshan

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class PermissionsTipDialogQstqMXBJ(context: Context, code: Int) :
    KSDBaseDialog(context) {
    /**
     * The default 1 is overwritten by the constructor's code in the init block at the end of the
     * class.
     */
    var code = 1

    protected override fun getContentViewId(): Int = R.layout.qt_dialog_permission_tip_wm

    interface OnSelectQuitListener {
        fun sure()
    }

    /**
     * When this is null, the sure() button only dismisses the dialog.
     */
    var listener: OnSelectQuitListener? = null
    var hostContext: Context? = null
    override fun init() {
        if (code == 1) {
            findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用相机")
            // If hostContext is null, the app name part becomes "null" in the text.
            findViewById<TextView>(R.id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + hostContext?.resources
                ?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机")
        } else if (code == 2) {
            findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用存储权限")
            findViewById<TextView>(R.id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + hostContext?.resources
                ?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限")
        } else if (code == 3) {
            findViewById<TextView>(R.id.permission_tip_wm_title).setText("无法使用位置权限")
            findViewById<TextView>(R.id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + hostContext?.resources
                ?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限")
        }
        // The listener is called before dismiss(), so it runs while the dialog is still showing.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener!!.sure()
            }
            dismiss()
        })
        // Closes without notifying the listener.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener(View.OnClickListener { dismiss() })
    }

    /**
     * Has the same effect as assigning the listener property directly.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    protected override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    protected override fun setExitAnim(): AnimatorSet? {
        return null
    }

    protected override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Runs after the property initializers above, so code and hostContext hold the constructor values
     * once construction ends.
     */
    init {
        hostContext = context
        this.code = code
    }
}
