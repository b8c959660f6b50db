/*
 * Explains the location permission in a dialog at 80% of the width, with no animations. Only the
 * confirm button reports to the listener, through onClickAgree, before it dismisses. The close
 * icon and the cancel button only dismiss.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click

class KSDLocationPermissionDialog(private val mContext: Context) : KSDBaseDialog(mContext) {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.sj_dialog_location_permission

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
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
        // Cancelling sends no callback, so a caller cannot tell a refusal apart from closing the
        // dialog.
        cancelTv.click {
            dismiss()
        }
    }

    override fun setWidthScale(): Float = 0.8f

    interface OnClickListen {
        fun onClickAgree()
    }
}
