/*
 * Draws a speed dial: a 240° gradient arc running clockwise from 150°, nine non-linear scale
 * labels from 0 to 100 placed inside it, and a tapered needle. onMeasure fixes the size, the
 * centre and the rectangles that onDraw reads. onDraw maps the current value through valueToAngle
 * to an angle of 0 to 238°, colours each label by whether the needle has reached it, and rotates
 * the needle. setCreditValue divides its input by 1024 and animates the stored value over 300 ms,
 * invalidating on each frame so onDraw repaints; detaching the view cancels the animation.
 */
package com.xd.wifi.mediumcloud.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpeedTestView extends View {

    private static final int colorWhite = Color.parseColor("#ffffff");
    private static final int colorAccent = Color.parseColor("#ff5894f0");

    private int paddingPx;
    //绘制半径
    private int drawRadius;
    //背景圆弧的开始位置(默认从左上处开始150度)
    private int arcStartAngle = 150;
    //背景圆弧默认扫描角度
    private int arcSweepAngle = 240;
    //指针转动的最小值
    private int minValue = 0;
    //背景画笔
    private Paint arcPaint;
    //背景弧宽度
    private int strokeWidth;
    //背景矩形的rect
    private RectF arcRect;
    /**
     * Radius of the label circle, half of innerRect's width; set in onMeasure and read by
     * findArcPoint.
     */
    private int radius;

    private Paint textPaint;
    private RectF innerRect;
    /**
     * Needle value in scaled units (the input divided by 1024); rewritten on every animation frame
     * and read by onDraw.
     */
    private float creditValue = 0;
    private RectF ringRect;
    private float centerX;
    private float centerY;
    /**
     * Degrees trimmed from each end of the arc, so the usable sweep is 240 - 2 = 238°.
     */
    private int inset = 1;
    private ValueAnimator creditAnimator;
    private float edgeOffset;
    private float contentHeight;
    /**
     * Field initialisers run before the constructor body; dpToPx works here because it reads the
     * system display metrics, not the view's context.
     */
    private int defaultRadiusDp = dpToPx(93);
    private int defaultSizeDp = dpToPx(93);
    private int trackColor = Color.parseColor("#1affffff");
    private int highlightColor = Color.parseColor("#ffffffff");
    /**
     * Sweep gradient stops: white at low alpha, rising to a higher alpha along the arc.
     */
    int gradientColors[] = {0x4bffffff, 0xb3ffffff};
    private Path needlePath;
    private int tickWidth;
    private SimpleDateFormat dateFormat;

    /**
     * Values at the nine section boundaries; index 4 is drawn at the top of the dial, and the
     * spacing matches the ranges in valueToAngle.
     */
    private String[] scaleLabels = {"0", "1", "2", "5", "10", "25", "50", "75", "100"};


    public SpeedTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SpeedTestView(Context context) {
        this(context, null);
    }

    public SpeedTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the paints, rects and path once, so onMeasure and onDraw only update them.
     */
    private void initView() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokeWidth = dpToPx(8);
        tickWidth = dpToPx(1);
        //背景画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setColor(Color.WHITE);

        //刻度画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(trackColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(10));

        arcRect = new RectF();
        ringRect = new RectF();
        needlePath = new Path();
        innerRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重写左右实现上下 左右 顶部 底部统一内边距
        paddingPx = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        edgeOffset = paddingPx;
        // 计算字体度量
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textTop = Math.abs(fontMetrics.top); // 文本顶部距基线的距离

        // 计算内容区域高度（文本高度 + 间距） 刻度线宽度 + 间距
        contentHeight = textTop + strokeWidth + edgeOffset + dpToPx(10);

        int defaultWidth = dpToPx(220);
        // resolveSize gives 220dp when the width is unspecified, the spec size when it is exact,
        // and the smaller of 220dp and the limit otherwise.
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        drawRadius = (width - paddingPx * 2) / 2;
        // 根据计算出的宽度，计算出最终尺寸（高度比宽度少50dp）
        setMeasuredDimension(width, width - dpToPx(50));

        // Both centre coordinates come from the width, so the dial is laid out in a width-by-width
        // square even though the measured height is 50dp less.
        centerX = (float) (getMeasuredWidth() / 2.0);
        centerY = (float) (getMeasuredWidth() / 2.0);

        // The stroke is centred on the arc's path, so insetting by half the stroke width keeps the
        // whole 8dp band inside the padding.
        arcRect.set(strokeWidth / 2 + edgeOffset, strokeWidth / 2 + edgeOffset, getMeasuredWidth() - edgeOffset - strokeWidth / 2, getMeasuredWidth() - edgeOffset - strokeWidth / 2);
        ringRect.set(strokeWidth + edgeOffset , strokeWidth + edgeOffset , getMeasuredWidth() - edgeOffset - strokeWidth , getMeasuredWidth() - edgeOffset - strokeWidth );

        arcPaint.setTextSize(spToPx(10));
        // Labels sit 25dp inside the arc's centre line; at the 220dp default with no padding, (220
        // - 8 - 50) / 2 gives a radius of about 81dp.
        innerRect.set(edgeOffset + strokeWidth / 2 + dpToPx(25), edgeOffset + strokeWidth / 2 + dpToPx(25), getMeasuredWidth() - edgeOffset - strokeWidth / 2 - dpToPx(25), getMeasuredWidth() - edgeOffset - strokeWidth / 2 - dpToPx(25));
        radius = (int) (innerRect.width() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SweepGradient sweepShader;
        //绘制背景
        arcPaint.setColor(colorWhite);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        // 创建扇形渐变着色器
        sweepShader = new SweepGradient(centerX, centerY, gradientColors, null);
        // 创建旋转矩阵（绕中心点旋转）
        Matrix rotateMatrix = new Matrix();
        // SweepGradient starts at 0° (3 o'clock) and runs clockwise; rotating it to 149° places
        // its start, where the last colour jumps back to the first, one degree before the arc
        // begins, so the arc shows one unbroken ramp.
        rotateMatrix.setRotate(arcStartAngle - 1, centerX, centerY);
        // 应用矩阵到着色器
        sweepShader.setLocalMatrix(rotateMatrix);
        // 设置给画笔
        arcPaint.setShader(sweepShader);
        // 绘制渐变背景圆弧
        canvas.drawArc(arcRect, arcStartAngle, arcSweepAngle, false, arcPaint);
        // 计算指针角度
        float degrees = valueToAngle(creditValue);
        arcPaint.setAlpha(255);
        arcPaint.setColor(colorWhite);
        // sectionAngle = 238 / 8 truncates to 29°, the spacing between neighbouring labels.
        int totalAngle = arcSweepAngle - inset * 2;
        arcPaint.setStrokeWidth(tickWidth);
        arcPaint.setShader(null);
        canvas.save();
        arcPaint.setStyle(Paint.Style.FILL);
        int sectionAngle = totalAngle / 8;
        // The top label "10" is compared with the arc's midpoint, 120°, because it sits at screen
        // angle 270°, halfway along 150 to 390.
        textPaint.setColor(degrees > arcSweepAngle / 2f ? Color.WHITE : colorWhite);
        // mirrorAngle turns a clockwise screen angle into the counter-clockwise angle that
        // findArcPoint expects: 270° (straight up) becomes 90°.
        PointF textCenterPoint = findArcPoint(mirrorAngle(270), scaleLabels[4]);
        canvas.drawText(scaleLabels[4], textCenterPoint.x, textCenterPoint.y, textPaint);
        int i = 0;
        for (i = 0; i < 4; i++) {
            // Each left label's threshold is the start of its section: 1, 30, 59 and 88° for i = 0
            // to 3.
            float angle = sectionAngle * i + inset;
            arcPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(degrees >= angle ? Color.WHITE : colorWhite);
            String txt = scaleLabels[i];
            // For i = 0 this gives 270 - 4·29 = 154° on screen, mirrored to 206°, which is a point
            // lower left near the arc start.
            PointF textPoint = findArcPoint(mirrorAngle(270 - (4 - i) * sectionAngle), txt);
            canvas.drawText(txt, textPoint.x, textPoint.y, textPaint);
        }
        canvas.restore();
        canvas.save();
        float angle = arcSweepAngle / 2f;
        for (i = 0; i < 4; i++) {
            // Right-side thresholds step from 120° to 149, 178, 207 and 236°.
            angle += sectionAngle;
            textPaint.setColor(degrees >= angle ? Color.WHITE : colorWhite);
            String txt = scaleLabels[i + 5];
            // For i = 3 the screen angle is 386°, mirrored to -26°; negative angles fall into
            // findArcPoint's last branch, giving a point right of and below the centre.
            PointF textPoint = findArcPoint(mirrorAngle(270 + sectionAngle * (i + 1)), txt);
            canvas.drawText(txt, textPoint.x, textPoint.y, textPaint);
        }
        canvas.restore();
        canvas.save();
        //绘制三角指针
        canvas.rotate(degrees - arcSweepAngle / 2f, centerX, centerY);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.WHITE);
        needlePath.reset();
        // Tapered shape 63dp long: 8dp wide at the centre (x from -6 to +2dp) and 3dp wide at the
        // tip.
        needlePath.moveTo(centerX, centerY - dpToPx(63));
        needlePath.rLineTo(-dpToPx(3), 0);
        needlePath.rLineTo(-dpToPx(3), dpToPx(63));
        needlePath.rLineTo(dpToPx(8), 0);
        needlePath.rLineTo(-dpToPx(3), -dpToPx(63));
        needlePath.close();
        canvas.drawPath(needlePath, arcPaint);
        arcPaint.setShader(null);  //将着色器置空
        canvas.restore();
    }

    // 计算弧形上点坐标
    // Y值等于 中心点Y减去radius*sin角度，再下移文字高度
    // 若角度为0-90度或大于270度 X值等于 中心点X加上radius*|cos角度|
    // 若角度为90-270度 X值等于 中心点X减去radius*|cos角度|
    private PointF findArcPoint(double angle, String text) {
        // The label's own bounds are measured so the point can be shifted down by its height.
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        float x = 0, y = 0;
        // Every branch uses the same y; taking |cos| with a sign chosen per quadrant equals adding
        // cos(angle)·radius, and angles below 0 or above 270 land in the last branch.
        if (angle <= 90 && angle >= 0) {
            y = innerRect.top + innerRect.width() / 2 - (float) (Math.sin(Math.toRadians(angle)) * radius);//中心Y减去radius*sin
            x = innerRect.left + innerRect.width() / 2 + (float) Math.abs(Math.cos(Math.toRadians(angle)) * radius);//中心X加上radius*|cos|
        } else if (angle > 90 && angle <= 180) {
            y = innerRect.top + innerRect.width() / 2 - (float) (Math.sin(Math.toRadians(angle)) * radius);
            x = innerRect.left + innerRect.width() / 2 - (float) Math.abs((Math.cos(Math.toRadians(angle)) * radius));
        } else if (angle > 180 && angle <= 270) {
            y = innerRect.top + innerRect.width() / 2 - (float) (Math.sin(Math.toRadians(angle)) * radius);
            x = innerRect.left + innerRect.width() / 2 - (float) Math.abs((Math.cos(Math.toRadians(angle)) * radius));
        } else {
            y = innerRect.top + innerRect.width() / 2 - (float) (Math.sin(Math.toRadians(angle)) * radius);
            x = innerRect.left + innerRect.width() / 2 + (float) Math.abs((Math.cos(Math.toRadians(angle)) * radius));
        }

        // Text is drawn above its baseline, so moving the baseline down by the text height makes
        // the glyphs begin near the circle point rather than rising above it; at 90° the baseline
        // sits at centre - radius + height.
        y = y + rect.height();
        return new PointF(x, y);
    }

    private int dpToPx(int dp) {
        // The result is truncated; for example, 63dp at density 2.625 gives 165.375, returned as
        // 165 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        // Unlike dp, the sp unit also scales with the system font-size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private double mirrorAngle(double angle) {
        // Screen angles grow clockwise because y points down, while the sin/cos maths in
        // findArcPoint grows counter-clockwise.
        return 360.0 - angle;
    }

    // 将数值转换为指针角度
    private float valueToAngle(float value) {
        // Zero and negative values pin the needle at 0°, the arc start.
        if (value <= 0) return 0;

        // 计算总角度范围（从150°到390°，即顺时针旋转）
        int totalAngle = arcSweepAngle - inset * 2;

        // 每个刻度区间占总角度的1/8，区间内按数值线性插值
        int angle = totalAngle / 8;
        // Example: 7.5 falls in (5, 10], giving 1 + 3·29 + 29·(2.5 / 5) = 102.5°; 100 gives 1 +
        // 7·29 + 29 = 233°.
        if (value <= 1) {
            return (float) (inset + angle * (value / 1.0));
        } else if (value <= 2) {
            return (float) (inset + angle + angle * ((value - 1) / 1.0));
        } else if (value <= 5) {
            return (float) (inset + angle * 2 + angle * ((value - 2) / 3.0));
        } else if (value <= 10) {
            return (float) (inset + angle * 3 + angle * ((value - 5) / 5.0));
        } else if (value <= 25) {
            return (float) (inset + angle * 4 + angle * ((value - 10) / 15.0));
        } else if (value <= 50) {
            return (float) (inset + angle * 5 + angle * ((value - 25) / 25.0));
        } else if (value <= 75) {
            return (float) (inset + angle * 6 + angle * ((value - 50) / 25.0));
        } else if (value <= 100) {
            return (float) (inset + angle * 7 + angle * ((value - 75) / 25.0));
        }
        // Values above 100 return the full usable sweep of 238°.
        return totalAngle;
    }

    private String getFormatTimeStr() {
        // The formatter is built on the first call and reused afterwards; the result is a label
        // followed by today's date as year-month-day.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
        return String.format("评估时间:%s", dateFormat.format(new Date()));
    }

    public double getCreditValue() {
        return creditValue;
    }

    public void setCreditValue(float creditValue) {
        // The input is divided by 1024 (51200 becomes 50); an unchanged scaled value, or a raw
        // value below minValue (0), is ignored and starts no animation.
        if (this.creditValue == (float) (creditValue / 1024.0) || creditValue < minValue) {
            return;
        }
        float startValue = this.creditValue;
        float newCredit = (float) (creditValue / 1024.0);
        // Cancelling leaves creditValue at its last frame, so the new animation starts from where
        // the needle is now, not from the old target.
        if (null != creditAnimator && creditAnimator.isRunning()) {
            creditAnimator.cancel();
        }
        creditAnimator = ObjectAnimator.ofFloat(startValue, newCredit).setDuration(300);
        creditAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the value and invalidates the view, so onDraw redraws the
                // needle and labels at that value.
                SpeedTestView.this.creditValue = ((Float) animation.getAnimatedValue()).floatValue();
                SpeedTestView.this.invalidate();
            }
        });
        creditAnimator.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer updates or invalidates a view that has left the
        // window.
        if (null != creditAnimator && creditAnimator.isRunning()) {
            creditAnimator.cancel();
        }
    }
}
