/*
 * Shows a camera-permission explanation at 80% of the width, with no enter or exit animation, and
 * passes the user's choice to an optional listener. Confirm calls onClickAgree and cancel calls
 * onClickRefuse. The close icon only dismisses, without telling the listener. Every button closes
 * the dialog after any callback has run.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click

class KSDCameraPermissionDialog(private val mContext: Context) : KSDBaseDialog(mContext) {

    /**
     * Set this before the user taps. If it is null, the buttons still dismiss but report nothing.
     */
    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.sj_dialog_setting_permission

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        val contentTv: TextView = findViewById(R.id.tv_content)
        contentTv.setText("相机权限：获取摄像头像素参数值。如你拒绝授权，则无法获取到摄像头像素参数值，您的使用体验将显著降低，但这不影响您的继续使用")

        val closeIv = findViewById<ImageView>(R.id.iv_close)
        closeIv.click {
            dismiss()
        }

        val sureTv: TextView = findViewById(R.id.tv_sure)
        sureTv.click {
            onClickListen?.onClickAgree()
            dismiss()
        }

        val cancelTv: TextView = findViewById(R.id.tv_cancel)
        cancelTv.click {
            onClickListen?.onClickRefuse()
            dismiss()
        }
    }

    override fun setWidthScale(): Float = 0.8f

    interface OnClickListen {
        fun onClickAgree()

        fun onClickRefuse()
    }
}
