/*
 * Asks the user to confirm a permission setting step: confirm and cancel each notify the optional
 * listener, with agree or refuse, and then dismiss.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click
import kotlinx.android.synthetic.main.sj_dialog_setting_permission.*

/**
 *权限设置弹窗
 */
class KSDSettingPermissionDialog(private val mContext:Context):KSDBaseDialog(mContext){
    var onClickListen:OnClickListen?=null

    override fun init() {
        // Closing this way calls neither onClickAgree nor onClickRefuse, so the listener gets no
        // answer.
        iv_close.click {
            dismiss()
        }
        tv_sure.click {
            onClickListen?.onClickAgree()
            dismiss()
        }
        tv_cancel.click {
            onClickListen?.onClickRefuse()
            dismiss()
        }

    }

    override fun getContentViewId(): Int {
        return R.layout.sj_dialog_setting_permission
    }

    override fun setEnterAnim(): AnimatorSet? {
       return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnClickListen{
        fun onClickAgree()
        fun onClickRefuse()
    }
}
