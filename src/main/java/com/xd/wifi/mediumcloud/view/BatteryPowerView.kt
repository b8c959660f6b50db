/*
 * Draws a battery gauge: a background bitmap, a fill in progressColor clipped to that bitmap's
 * opaque pixels, a centred percentage string and a label bitmap beside it. Setting either bitmap
 * or progress redraws the view, while textColor and progressColor only change the paints used on
 * the next draw. When the parent leaves a dimension open, the view sizes itself to the background
 * bitmap.
 */
package com.xd.wifi.mediumcloud.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.xd.wifi.mediumcloud.R

import kotlin.properties.Delegates

class BatteryPowerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val progressPaint = Paint()
    private val textPaint = Paint()
    private val textOffset: Float

    private var xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    var bgBitmap: Bitmap by Delegates.observable(
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.yx_bg_battery_power
        )
    ) { _, _, _ ->
        invalidate()
    }
    var labelBitmap: Bitmap by Delegates.observable(
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.iv_battery_label
        )
    ) { _, _, _ ->
        invalidate()
    }
    var progress: Int by Delegates.observable(50) { _, _, _ ->
        invalidate()
    }

    var textColor: Int by Delegates.observable(Color.parseColor("#ffffff")) { _, _, newValue ->
        textPaint.color = newValue
    }
    var progressColor: Int by Delegates.observable(Color.parseColor("#FF38DE64")) { _, _, newValue ->
        progressPaint.color = newValue
    }

    init {
        progressPaint.color = Color.parseColor("#FF38DE64")
        progressPaint.style = Paint.Style.FILL
        progressPaint.isAntiAlias = true

        textPaint.color = Color.parseColor("#ffffff")
        textPaint.isAntiAlias = true
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            25f,
            resources.displayMetrics
        )
        val fontMetrics = textPaint.fontMetrics
        // Distance from the baseline to the text's vertical middle: with ascent -30 and descent 8,
        // 38 / 2 - 8 = 11.
        textOffset = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // AT_MOST and UNSPECIFIED are replaced by the background bitmap's exact size, even if that
        // is larger than an AT_MOST limit; an EXACTLY spec is passed through unchanged.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthSpec =
                MeasureSpec.makeMeasureSpec(bgBitmap.width, MeasureSpec.EXACTLY)
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec =
                MeasureSpec.makeMeasureSpec(bgBitmap.height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // An offscreen layer is needed so that SRC_IN blends the fill only against the background
        // bitmap, and not against whatever is already drawn beneath the view.
        val saveCount =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            else
                canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        //picture
        canvas.drawBitmap(bgBitmap, 0f, 0f, progressPaint)
        progressPaint.xfermode = xfermode
        //mask
        canvas.drawRect(0f, 0f, width.toFloat() * progress / 100, height.toFloat(), progressPaint)
        // Cleared so the text and label below are drawn normally rather than masked.
        progressPaint.xfermode = null

        val progressTxt = "$progress%"
        val txtWidth = textPaint.measureText(progressTxt)
        // The text starts at its centred position shifted right by half the label width, which
        // leaves room for the label on its left.
        val w = (width - txtWidth) / 2 + labelBitmap.width / 2
        val h = height / 2f +  textOffset/2

        //text
        canvas.drawText(progressTxt, w, h, textPaint)

        // The label sits half a text width left of the centred text start. For width 300 and text
        // width 60: x = 120 - 30 = 90.
        val x = (width - txtWidth) / 2 - txtWidth / 2
        val y = height / 2f - labelBitmap.height / 2
        //label
        canvas.drawBitmap(labelBitmap, x, y, progressPaint)

        canvas.restoreToCount(saveCount)
    }

    var views: MutableMap<Int, View> = mutableMapOf()

}
