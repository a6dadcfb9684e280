/*
 * Draws a circular badge: a filled disc, a white ring, and a lighter arc whose length shows a rate
 * from 0 to 1. setRate turns the rate into arc angles and requests a redraw, and onDraw paints the
 * three layers in that order.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class PkgInfoView extends View {

    // 绘制参数
    private int fillColor;
    private int radius;
    private int startAngle = 0;
    private int sweepAngle = 0;
    private int strokeWidth; // 画笔宽度
    private int progressColor; // 进度条颜色
    private float density; // 屏幕显示密度

    public PkgInfoView(Context context) {
        this(context, null);
    }

    public PkgInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The one-argument constructor reaches these values through this one, which scales the
        // sizes by screen density.
        density = context.getResources().getDisplayMetrics().density;
        fillColor = Color.rgb(50, 154, 243);
        radius = (int) (55*density);
        strokeWidth = (int) (6*density);
        progressColor = Color.rgb(91, 177, 250);
    }

    public PkgInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 返回所需要的尺寸 -- 必须调用，计算modeToSize并setMeasuredDimension(modeToSize,modeToSize)
        int modeToSize = radius << 1;
        // The parent's measure specs are ignored: the view is always a square twice the radius
        // wide, so 55 dp at density 2 gives 220 by 220 pixels.
        setMeasuredDimension(modeToSize, modeToSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制填充圆形
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, paint);

        // 绘制圆框
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Insetting the arc bounds by half the stroke width keeps the ring fully inside the view.
        int offset = strokeWidth/2;
        RectF oval = new RectF(offset, offset, getMeasuredWidth()-offset, getMeasuredHeight()-offset);
        canvas.drawArc(oval, 0, 360, false, paint);
        // 绘制圆弧
        paint.setColor(progressColor);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }

    public void setRate(double rate) {
        if (rate < 0.0 || rate > 1.0) {
            return;
        }
        sweepAngle = (int) (360*rate);
        // Angles run clockwise from three o'clock, so the arc always ends at the top. Rate 0.25
        // gives sweep 90 and start 180, an arc from nine o'clock to twelve. Rates outside 0 to 1
        // are ignored.
        startAngle = 270 - sweepAngle;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
