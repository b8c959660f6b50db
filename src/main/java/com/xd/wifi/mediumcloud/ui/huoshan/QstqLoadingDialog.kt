/*
 * Shows a loading dialog in the UpdateDialog style with the sy_dialog_loading layout, centered and
 * sized to its content.
 */
package com.xd.wifi.mediumcloud.ui.huoshan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import com.xd.wifi.mediumcloud.R

class QstqLoadingDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.sy_dialog_loading)
        // Neither outside touches nor the back key close it, so the caller must dismiss it once
        // the work is done.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val attributes: WindowManager.LayoutParams =  window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
    }
}
