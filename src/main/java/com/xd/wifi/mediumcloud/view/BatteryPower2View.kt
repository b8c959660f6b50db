/*
 * Draws a battery gauge: a background bitmap with a rounded, gradient-filled bar whose right edge
 * sits at the current percentage, green at 50 and above and red below. setProgress clamps the
 * level, syncs displayProgress and requests a redraw. onMeasure stores the view size that onDraw
 * uses for the bar rectangle. When isAnimating is true and the level is under 100, onDraw also
 * calls drawRemainder on the canvas it just drew to, then posts a message to the handler after 200
 * ms. The handler advances displayProgress and invalidates, so onDraw and the handler alternate
 * until a redraw happens with animation off or a full level.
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
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.xd.wifi.mediumcloud.R

import org.jetbrains.anko.runOnUiThread

class BatteryPower2View @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): View(context, attrs, defStyleAttr) {
    /**
     * Bar geometry is recomputed on every onDraw; drawRemainder reads rect, percentWidth and
     * rectHeight, so it must run after them in the same pass.
     */
    private var rect:RectF? = null
    private var rectWidth = 0f
    private var rectHeight = 0f
    private var percentWidth = 0f
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var fillPaint:Paint
    private var emptyPaint:Paint
    private var progress = 50
    /**
     * Right edge, in percent, of the strip drawn by drawRemainder; setProgress resets it to
     * progress.
     */
    private var displayProgress = 0
    private var radius = 0f
    private var padding = 0f
    private var bgBitmap:Bitmap? = null
    private var lastCanvas:Canvas? = null
    private var isAnimating = false
    init {
        // A 12 dp corner radius and a 4 dp inset, converted to pixels and used by the bar geometry
        // in onDraw.
        radius = dpToPx(context, 12f)
        padding = dpToPx(context, 4f)
        // 使用抗锯齿
        fillPaint = Paint()
        fillPaint.color = Color.parseColor("#FF38DE64")
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        emptyPaint = Paint()
        emptyPaint.color = Color.parseColor("#EDF8F5")
        emptyPaint.style = Paint.Style.FILL
        emptyPaint.isAntiAlias = true
    }

    // Advances the animated fill by a step that depends on the current level, then redraws
    private var handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            this@BatteryPower2View.context.runOnUiThread {
                // The step per 200 ms tick shrinks as the level rises: 3 below 50, 2 from 50 to
                // 79, and 1 otherwise.
                val step = when{
                    progress<50 -> 3
                    progress in 50..79 -> 2
                    else->1
                }
                // Once the strip has reached 100 it restarts from progress on the next tick; e.g.
                // progress 40 runs 40, 43, ... 97, then 100 (capped), then back to 40.
                if (displayProgress>=100){
                    displayProgress = progress
                }else{
                    displayProgress += step
                    if (displayProgress >= 100) {
                        displayProgress = 100
                    }
                }
                invalidate()
            }
        }
    }

    fun setProgress(progress: Int) {
        // Drops any pending tick so a running cycle restarts from the new level.
        handler.removeCallbacksAndMessages(null)
        this.progress = progress
        // Levels below 10 show as 10 and levels from 91 to 99 show as 90, e.g. 95 becomes 90; 100
        // and everything else pass through unchanged.
        if (this.progress < 10) {
            this.progress = 10
            this.displayProgress = this.progress
        } else if (this.progress in 91..99) {
            this.progress = 90
            this.displayProgress = this.progress
        } else {
            this.displayProgress = this.progress
        }
        invalidate()
    }

    val viewCache = mutableMapOf<Int, View>()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stored for onDraw, which sizes the bar and its gradient from these.
        viewHeight = measuredHeight.toFloat()
        viewWidth = measuredWidth.toFloat()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The threshold of 50 picks the green or red palette and background bitmap; the gradient
        // runs top to bottom inside the padding.
        when {
            progress >= 50 -> {
                fillPaint.color = Color.parseColor("#FF38DE64")
                fillPaint.shader = LinearGradient(padding,padding,padding,viewHeight-padding,Color.parseColor("#A1FFCA"),Color.parseColor("#47CA9A"),Shader.TileMode.MIRROR)
                bgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.bg_battery_green)
                emptyPaint.color = Color.parseColor("#EDF8F5")
            }
            else -> {
                fillPaint.color = Color.parseColor("#FF0000")
                fillPaint.shader = LinearGradient(padding,padding,padding,viewHeight-padding,Color.parseColor("#FF9585"),Color.parseColor("#FF5042"),Shader.TileMode.MIRROR)
                bgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.bg_battery_red)
                emptyPaint.color = Color.parseColor("#FFEEEC")
            }
        }
        canvas.drawBitmap(bgBitmap, 0f, 0f,fillPaint)
        // The bar is inset by padding on three sides but stops radius short of the right edge;
        // percentWidth maps one percent to pixels, e.g. a 200 px wide rect gives 2 px per percent.
        rect = RectF(padding,padding,viewWidth-radius,viewHeight-padding)
        rectWidth = rect!!.right-rect!!.left
        rectHeight = rect!!.bottom-rect!!.top
        percentWidth = rectWidth/100
        var curCornerX = radius
        var curCornerY = radius
        val path = Path()
        // Corner sizes are clamped to between 0 and half the rect's width and height so the two
        // curves on each side cannot overlap.
        curCornerX = if (curCornerX<0) 0f else curCornerX
        curCornerY = if (curCornerY<0) 0f else curCornerY
        curCornerX =  if (curCornerX>rectWidth/2) rectWidth/2 else curCornerX
        curCornerY = if (curCornerY>rectHeight/2) rectHeight/2 else curCornerY
        val lineWidth = rectWidth-2*curCornerX
        val lineHeight = rectHeight-2*curCornerY
        // The path starts at the top-left and traces the left rounded end and the bottom-left
        // corner before the cases below close it on the right.
        path.moveTo(rect!!.left+curCornerY,rect!!.top)
        path.rQuadTo(-curCornerX,0f,-curCornerX,curCornerY)
        path.rLineTo(0f,lineHeight)
        path.rQuadTo(0f,curCornerY,curCornerX,curCornerY)
        val remainderPercent = (100-progress)*percentWidth
        when {
            // Normal case: the unfilled part is at least a corner wide, so the fill ends in a
            // straight vertical edge; e.g. 2 px per percent, radius 12 and progress 60 leave 80 px
            // unfilled and put the edge 120 px from the left.
            progress!=100 && remainderPercent>=radius -> {
                val curProgressPercent = progress*percentWidth-curCornerX
                path.rLineTo(curProgressPercent,0f)
                path.rLineTo(0f,-rectHeight)
                path.rLineTo(-curProgressPercent,0f)
            }
            // A full level closes with the same rounded right end as the left.
            progress==100 -> {
                path.rLineTo(lineWidth,0f)
                path.rQuadTo(curCornerX,0f,curCornerX,-curCornerY)
                path.rLineTo(0f,-lineHeight)
                path.rQuadTo(0f,-curCornerY,-curCornerX,-curCornerY)
                path.rLineTo(-lineWidth,0f)
            }
            else -> {
                path.rLineTo(lineWidth,0f)
                val endCorner = curCornerX-remainderPercent
                path.rQuadTo(endCorner,0f,endCorner,-endCorner)
                path.rLineTo(0f,-(rectHeight-2*endCorner))
                path.rQuadTo(0f,-endCorner,-endCorner,-endCorner)
                path.rLineTo(-lineWidth,0f)
            }
        }
        path.close()
        canvas.drawPath(path,fillPaint)
        // drawRemainder draws on this saved canvas, so it is only called below, during this same
        // draw.
        this.lastCanvas = canvas
        // Each animated frame schedules the next tick; otherwise pending ticks are cleared so the
        // loop stops.
        if (isAnimating && progress<100) {
            this.drawRemainder()
            handler.sendMessageDelayed(Message.obtain(), 200)
        } else
            handler.removeCallbacksAndMessages(null)
    }


    private fun drawRemainder() {
        val path = Path()
        // Paints the span from progress to displayProgress in emptyPaint, in the area to the right
        // of the fill.
        val remainderPercent = (100 - displayProgress) * percentWidth
        when {
            remainderPercent >= radius -> {
                path.moveTo(rect!!.left + progress * percentWidth, rect!!.top)
                path.rLineTo(0f, rectHeight)
                path.rLineTo((displayProgress - progress) * percentWidth, 0f)
                path.rLineTo(0f, -rectHeight)
                path.rLineTo(-(displayProgress - progress) * percentWidth, 0f)
            }

            else -> {
                // When less than radius remains past displayProgress, the strip's right end is
                // rounded with a corner of radius minus that remainder, e.g. radius 12 and 6 px
                // remaining give a 6 px corner.
                path.moveTo(rect!!.left + progress * percentWidth, rect!!.top)
                path.rLineTo(0f, rectHeight)
                path.rLineTo((displayProgress - progress) * percentWidth - (radius - remainderPercent), 0f)
                path.rQuadTo(
                    radius - remainderPercent,
                    0F,
                    radius - remainderPercent,
                    -(radius - remainderPercent)
                )
                path.rLineTo(0f, -(rectHeight - 2 * (radius - remainderPercent)))
                path.rQuadTo(
                    0f,
                    -(radius - remainderPercent),
                    -(radius - remainderPercent),
                    -(radius - remainderPercent)
                )
                path.rLineTo(-((displayProgress - progress) * percentWidth - (radius - remainderPercent)), 0f)
            }
        }
        path.close()
        lastCanvas!!.drawPath(path, emptyPaint)
    }


    /**
     * Converts dp to pixels for the display density and adds 0.5 without rounding, so 12 dp at
     * density 2 gives 24.5.
     */
    fun dpToPx(context:Context,dpValue:Float):Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
            context.resources.displayMetrics)+0.5f
    }
}
