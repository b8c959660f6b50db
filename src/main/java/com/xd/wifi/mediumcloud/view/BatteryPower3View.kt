/*
 * Draws a static battery bar over a background bitmap: a white gradient fill from the left edge up
 * to the current percentage, and a translucent white remainder from there to a rounded right end.
 * setProgress clamps the level and invalidates. onMeasure stores the size that onDraw uses to lay
 * out the bar, which is rebuilt from scratch on each draw.
 */
package com.xd.wifi.mediumcloud.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.xd.wifi.mediumcloud.R

class BatteryPower3View @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): View(context, attrs, defStyleAttr) {
    private var rect:RectF? = null
    private var rectWidth = 0f
    private var rectHeight = 0f
    private var percentWidth = 0f
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var fillPaint:Paint
    private var emptyPaint:Paint
    private var progress = 50
    private var radius = 0f
    private var padding = 0f
    /**
     * Decoded once in init and drawn at its own size at the top-left corner of every frame.
     */
    private var bitmap:Bitmap?
    init {
        // A corner radius of 12 dp and an inset of 4 dp, converted once to pixels.
        radius = dpToPx(context, 12f)
        padding = dpToPx(context, 4f)
        // 使用抗锯齿
        fillPaint = Paint()
        fillPaint.color = Color.parseColor("#FFFFFF")
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        emptyPaint = Paint()
        // The 0x44 alpha makes the remainder a faint white over the bitmap.
        emptyPaint.color = Color.parseColor("#44FFFFFF")
        emptyPaint.style = Paint.Style.FILL
        emptyPaint.isAntiAlias = true
        bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.iv_history_dc)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // Below 10 becomes 10 and 91 to 99 becomes 90; 100 and every other value are kept as
        // given.
        if (this.progress < 10) {
            this.progress = 10
        } else if (this.progress in 91..99) {
            this.progress = 90
        }
        invalidate()
    }

    val viewCache = mutableMapOf<Int, View>()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewHeight = measuredHeight.toFloat()
        viewWidth = measuredWidth.toFloat()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f,fillPaint)
        // The bar spans the padding inset except on the right, where it stops radius short; one
        // percent is rectWidth/100 pixels.
        rect = RectF(padding,padding,viewWidth-radius,viewHeight-padding)
        fillPaint.shader = LinearGradient(padding,padding,padding,viewHeight-padding,Color.parseColor("#FFF3F8"),Color.parseColor("#FFFFFF"),Shader.TileMode.MIRROR)
        rectWidth = rect!!.right-rect!!.left
        rectHeight = rect!!.bottom-rect!!.top
        percentWidth = rectWidth/100
        var curCornerX = radius
        var curCornerY = radius
        val path = Path()
        // Corners are clamped to between 0 and half the rect's size so opposing curves cannot
        // overlap.
        curCornerX = if (curCornerX<0) 0f else curCornerX
        curCornerY = if (curCornerY<0) 0f else curCornerY
        curCornerX =  if (curCornerX>rectWidth/2) rectWidth/2 else curCornerX
        curCornerY = if (curCornerY>rectHeight/2) rectHeight/2 else curCornerY
        val lineWidth = rectWidth-2*curCornerX
        val lineHeight = rectHeight-2*curCornerY
        // The left end is traced first: top-left corner, left side, then bottom-left corner.
        path.moveTo(rect!!.left+curCornerX,rect!!.top)
        path.rQuadTo(-curCornerX,0f,-curCornerX,curCornerY)
        path.rLineTo(0f,lineHeight)
        path.rQuadTo(0f,curCornerY,curCornerX,curCornerY)
        when {
            // A full level closes the fill with a rounded right end; any other level ends in a
            // straight edge at progress percent, e.g. 2 px per percent and progress 30 put it 60
            // px from the left, the bottom edge adding 60 minus the corner already covered.
            progress==100 -> {
                path.rLineTo(lineWidth,0f)
                path.rQuadTo(curCornerX,0f,curCornerX,-curCornerY)
                path.rLineTo(0f,-lineHeight)
                path.rQuadTo(0f,-curCornerY,-curCornerX,-curCornerY)
                path.rLineTo(-lineWidth,0f)
            }
            else -> {
                val curProgressPercent = progress*percentWidth-curCornerX
                path.rLineTo(curProgressPercent,0f)
                path.rLineTo(0f,-rectHeight)
                path.rLineTo(-curProgressPercent,0f)
            }
        }
        path.close()
        canvas.drawPath(path,fillPaint)
        val remainderPath = Path()
        // The remainder starts at the fill's edge and runs to the rect's right end, drawn after
        // the fill.
        remainderPath.moveTo(rect!!.left+progress*percentWidth,rect!!.top)
        remainderPath.rLineTo(0f,rectHeight)
        // The remainder ends in the same capped corners as the fill; the clamp in setProgress keeps
        // it at least 10 percent wide, so the straight part stays positive when the rect is wide
        // enough.
        remainderPath.rLineTo((100-progress)*percentWidth-curCornerX,0f)
        remainderPath.rQuadTo(curCornerX,0F,curCornerX,-curCornerY)
        remainderPath.rLineTo(0f,-lineHeight)
        remainderPath.rQuadTo(0f,-curCornerY,-curCornerX,-curCornerY)
        remainderPath.rLineTo(-((100-progress)*percentWidth-curCornerX),0f)
        remainderPath.close()
        canvas.drawPath(remainderPath,emptyPaint)
    }


    /**
     * Converts dp to pixels and adds 0.5 without rounding; 4 dp at density 3 gives 12.5.
     */
    fun dpToPx(context:Context,dpValue:Float):Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.resources.displayMetrics)+0.5f
    }
}
