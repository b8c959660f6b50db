/*
 * Shows a centered confirmation dialog with a cancel button and a confirm button. Both buttons
 * close the dialog, and confirm first calls the registered listener. onCreate loads the layout and
 * caches the activity's display metrics. onAttachedToWindow then uses those metrics to size the
 * window, so it depends on onCreate having run first.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.xd.wifi.mediumcloud.R

public class DeleteNetSpeedDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {
    var listener: OnSelectButtonListener? = null
    protected var dm: DisplayMetrics? = null

    protected var width: Int = 0
    protected var widthScale = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_dialog_netspeed_delete)
        setCanceledOnTouchOutside(false)
        // Tapping outside and pressing back are both disabled, so only the two buttons can close
        // the dialog.
        setCancelable(false)
        window!!.getAttributes().gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dm = activity.getResources().getDisplayMetrics()
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = getWindow()
        // With a scale of 0.9, a 1080-pixel-wide display gives a window width of (1080 *
        // 0.9).toInt() = 972 pixels.
        widthScale = 0.9f
        // A scale of zero means the dialog wraps its content
        this.width = if (widthScale == 0f) WindowManager.LayoutParams.WRAP_CONTENT else (dm!!.widthPixels * widthScale).toInt()
        val lp = window!!.getAttributes()
        lp.width = this.width
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)
    }

    private fun initView() {
        // Each button gets its own ButtonClickListener instance, which chooses its action by the
        // clicked view's id.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tv_sure).setOnClickListener(ButtonClickListener())
        val flAContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        flAContainer.visibility = View.GONE
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }

                R.id.tv_sure -> {
                    // If no listener is set, confirm just dismisses without notifying anyone.
                    listener?.sure()
                    dismiss()
                }
            }
        }
    }



    interface OnSelectButtonListener {
        public fun sure()
    }


}
