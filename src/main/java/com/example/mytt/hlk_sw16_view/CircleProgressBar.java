/*
 * Each setter stores its value, clamping or converting it where needed, and calls invalidate.
 * onDraw repaints from the fields: a full ring in the base color, then an arc starting at the top
 * whose sweep is the progress percentage of 360 degrees. One Paint and one RectF are reused by
 * every draw, so onDraw resets the shader before drawing the base ring.
 */
package com.example.mytt.hlk_sw16_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：底色圆环上画出 0-100 的进度圆弧（从正上方顺时针）。
 */
public class CircleProgressBar extends View {

    private int progress = 0;
    private int firstColor = Color.LTGRAY;   // 底色圆环
    private int[] colorArray = {Color.BLUE};  // 进度圆弧的颜色
    private float circleWidth;               // 圆环宽度（像素）
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFirstColor(int color) {
        firstColor = color;
        invalidate();
    }

    /**
     * 进度圆弧的颜色，传入颜色资源 id（R.color.xxx），多个颜色时画成渐变
     */
    public void setColorArray(int[] colorResIds) {
        // Resolved with getColor, so the array must hold resource ids, not color values. It must
        // not be empty, because onDraw reads colorArray[0].
        colorArray = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorArray[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    /**
     * 圆环宽度，单位 dp
     */
    public void setCircleWidth(int width) {
        circleWidth = width * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0 to 100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public Integer getNowValue() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller padded side. A 200×100 view with no padding and an 8 px stroke
        // gives size 100 and radius 46, so the stroke's outer edge touches the short sides.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - circleWidth) / 2f;
        // Skips drawing when the view is too small to hold the stroke.
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(circleWidth);

        // Clearing the shader is needed because a gradient left from the previous draw would paint
        // over the base color.
        paint.setShader(null);
        paint.setColor(firstColor);
        canvas.drawCircle(cx, cy, radius, paint);

        if (colorArray.length > 1) {
            // With null positions the colors are spread evenly around the circle. The gradient
            // starts at angle 0 in local coordinates, which the rotation below moves to the top.
            paint.setShader(new SweepGradient(cx, cy, colorArray, null));
        } else {
            paint.setColor(colorArray[0]);
        }
        canvas.save();
        // Rotating -90 degrees about the center moves angle 0 from the 3 o'clock position to 12
        // o'clock. save and restore keep the rotation from affecting later drawing.
        canvas.rotate(-90, cx, cy);
        // Progress 25 gives a 90-degree sweep, a quarter circle clockwise from the top.
        canvas.drawArc(oval, 0, 360f * progress / 100, false, paint);
        canvas.restore();
    }
}
