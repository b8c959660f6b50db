/*
 * Shows a confirmation dialog built on KSDBaseDialog, using the dialog_successfully_saved layout
 * at 0.8 width scale with no enter or exit animation. Its button closes both the dialog and the
 * Activity it was created with.
 */
package com.xd.wifi.mediumcloud.ui.huoshan

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class SuccessfullySavedDialogMXBJ(context: Activity) :
    KSDBaseDialog(context) {
    private var mContext: Activity? = null
    override fun init() {
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            mContext!!.finish()
            dismiss()
        }
    }

    override fun getContentViewId(): Int = R.layout.dialog_successfully_saved

    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null
    override fun setWidthScale(): Float {
        return 0.8f
    }

    init {
        mContext = context
    }
}
