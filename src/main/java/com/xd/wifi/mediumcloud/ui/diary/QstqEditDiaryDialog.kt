/*
 * Shows a full-width sheet anchored to the bottom of the screen with close, edit and delete icons.
 * Edit and delete call the registered OnSelectClickListener, if one is set, and every icon then
 * dismisses the sheet.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.xd.wifi.mediumcloud.R

class QstqEditDiaryDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    private var mOnSelectClickListener: OnSelectClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_diary)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Pins the dialog to the bottom edge at full width, with its height sized to the layout
        // content.
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The callback runs before dismiss, so it fires while the sheet is still showing. With no
        // listener set, the icon only closes the sheet.
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            mOnSelectClickListener?.onEdit()
          dismiss()
        }

        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {

            mOnSelectClickListener?.onDelete()
        dismiss()
        }

    }

    /**
     * Clicks read this field when they happen, so it may be set before or after show. Null turns
     * off both callbacks.
     */
    fun setOnSelectClickListener(mOnSelectClickListener: OnSelectClickListener?) {
        this.mOnSelectClickListener = mOnSelectClickListener
    }

    interface OnSelectClickListener {
        fun onEdit()
        fun onDelete()
    }

}
