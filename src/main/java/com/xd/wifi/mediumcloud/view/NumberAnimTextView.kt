package com.xd.wifi.mediumcloud.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * A TextView that can count its number up (or down) from one value to another.
 */
class NumberAnimTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null

    /** Length of the animation in ms; a change also applies to the animation in progress. */
    var duration: Long = 2000L
        set(value) {
            field = value
            animator?.duration = value
        }

    /**
     * Animates the shown number from `from` to `to`, with as many decimals as `to` has ("20.00"
     * shows two, "20" none).
     */
    fun setNumber(from: String, to: String) {
        // For example, to = "20.00" gives "%.2f" and "20" gives "%.0f". Both strings must parse as
        // floats, or toFloat throws.
        val format = "%.${to.substringAfter('.', "").length}f"
        // Cancelling first stops the old animator's updates from overwriting the new count.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(from.toFloat(), to.toFloat()).apply {
            duration = this@NumberAnimTextView.duration
            // super.setText skips this class's override, which would cancel this very animator.
            // Locale.US keeps "." as the decimal separator.
            addUpdateListener { super.setText(format.format(Locale.US, it.animatedValue as Float), BufferType.NORMAL) }
            start()
        }
    }

    /** A value set directly stops a count-up in progress, so it stays. */
    override fun setText(text: CharSequence?, type: BufferType?) {
        // Also runs from the super constructor, before animator is assigned, hence the safe call.
        animator?.cancel()
        super.setText(text, type)
    }
}
