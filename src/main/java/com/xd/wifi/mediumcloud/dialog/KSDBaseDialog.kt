package com.xd.wifi.mediumcloud.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.xd.wifi.mediumcloud.R

/**
 * Base of the app's dialogs: the layout of getContentViewId() is set before init() runs, on a
 * transparent window as wide as the screen times setWidthScale() (0 wraps the content). The
 * animators of setEnterAnim/setExitAnim, when not null, play on the content view when the dialog
 * shows and before it is dismissed.
 */
abstract class KSDBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    protected abstract fun getContentViewId(): Int

    protected abstract fun init()

    protected open fun setEnterAnim(): AnimatorSet? = null

    protected open fun setExitAnim(): AnimatorSet? = null

    protected open fun setWidthScale(): Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before init(), which looks its views up by id.
        setContentView(getContentViewId())
        // Transparent, so only the layout's own background shows.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val widthScale = setWidthScale()
        val lp = window!!.attributes
        // Sized once the window is attached. For example, 0.8 on a 1080 px wide screen gives 864
        // px.
        lp.width = if (widthScale == 0f) WindowManager.LayoutParams.WRAP_CONTENT
        else (context.resources.displayMetrics.widthPixels * widthScale).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
    }

    override fun show() {
        super.show()
        setEnterAnim()?.apply {
            // This runs after super.show() because onCreate, and with it the content view, runs
            // during the first show.
            setTarget(contentView())
            start()
        }
    }

    /**
     * With an exit animation, the real dismiss waits for the animation to end, so the dialog stays
     * up while it plays.
     */
    override fun dismiss() {
        val exitAnim = setExitAnim()
        if (exitAnim == null) {
            super.dismiss()
            return
        }
        exitAnim.setTarget(contentView())
        exitAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls Dialog.dismiss directly, since this.dismiss() would start the exit
                // animation again.
                super@KSDBaseDialog.dismiss()
            }
        })
        exitAnim.start()
    }

    /**
     * The root view of the layout set in onCreate.
     */
    private fun contentView(): View? = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
}
