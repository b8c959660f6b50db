package com.xd.wifi.mediumcloud.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarHelper {

    /**
     * Pads the top of a title bar by the status-bar height (a fixed-height bar grows by the same
     * amount), so its content sits below a status bar drawn over the layout.
     */
    fun fitToStatusBar(activity: Activity, view: View) {
        // Looks up the framework dimen by name. An id of 0 means it wasn't found, and the view
        // then grows by 0.
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
        // Adds to the existing top padding, so a second call pads a second time.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        // Only a fixed height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left alone. For
        // example, a 48 px bar under a 24 px status bar becomes 72 px.
        view.layoutParams?.takeIf { it.height > 0 }?.let {
            it.height += height
            view.layoutParams = it
        }
    }

    /** light = true draws dark status-bar icons (for a light background); API 23+. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = if (light) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only the light flag and keeps the other system UI flags.
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /** Makes the status bar transparent and lays the content out under it. */
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        // A translucent status flag would draw a scrim over the transparent color set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                // LAYOUT_STABLE keeps the insets the same whether the bars are shown or hidden.
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.statusBarColor = Color.TRANSPARENT
    }
}
