/*
 * Confirmation dialog with two buttons: cancel just closes it, while the exit button first
 * notifies the registered listener and then closes it. The listener is optional; without one, both
 * buttons only dismiss.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.widget.TextView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class QstqDiaryOutDialog(private val activity: Activity) :
    KSDBaseDialog(activity) {

    var listener: OnSelectClickListener? = null
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        // Handed to the base dialog as its width scale.
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_out_diary
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_out).setOnClickListener {
            // The listener runs before dismiss, so out() is called while the dialog is still
            // showing.
            listener?.out()
            dismiss()
        }
    }

    fun setOnSelectClickListener(listener: OnSelectClickListener) {
        this.listener = listener
    }

    interface OnSelectClickListener {
        fun out()
    }
}
