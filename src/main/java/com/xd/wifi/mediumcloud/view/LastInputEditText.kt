package com.xd.wifi.mediumcloud.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText whose cursor always stays after the last character, so typing always appends.
 */
class LastInputEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Never null to callers; only while the view is being constructed is there no text yet. */
    override fun getText(): Editable = super.getText() ?: Editable.Factory.getInstance().newEditable("")

    /**
     * Also called from the super constructor before any text exists; the getText fallback covers
     * that case.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Only a bare cursor is moved, so a selected range can still be copied.
        val length = text.length
        if (selStart == selEnd && selStart != length) {
            // setSelection calls back into onSelectionChanged, which then stops because the cursor
            // is already at length.
            setSelection(length)
        }
    }
}
