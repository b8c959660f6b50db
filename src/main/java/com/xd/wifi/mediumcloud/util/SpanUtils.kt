package com.xd.wifi.mediumcloud.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Builds a TextView's text piece by piece; setForegroundColor and setClickSpan apply to the piece
 * appended last.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var lastStart = 0
    private var hasClickSpan = false

    fun append(text: CharSequence): SpanUtils {
        // Marks where this piece starts, so the next span covers this piece only.
        lastStart = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = setSpan(ForegroundColorSpan(color))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        hasClickSpan = true
        return setSpan(clickSpan)
    }

    private fun setSpan(span: Any): SpanUtils {
        // With EXCLUSIVE_EXCLUSIVE, text appended later never widens the span. Such a span can't
        // be zero-length, so a setter after an empty piece (or before any append) throws.
        builder.setSpan(span, lastStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Sets the text on the TextView; a click span also needs LinkMovementMethod to get clicks. */
    fun create() {
        textView.text = builder
        if (hasClickSpan) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    companion object {
        /**
         * Each call starts with an empty builder for that TextView.
         */
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
