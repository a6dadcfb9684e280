/*
 * Custom view that draws a semicircular gauge: a translucent half-ring, a progress arc over it,
 * seven label positions spaced around the arc, and a needle from the center pointing at the
 * current value. The constructor reads colors, stroke width, maximum and progress from the
 * ArcProgressBar styleable attributes. setProgress clamps to the maximum and schedules a redraw
 * through postInvalidate, which works from any thread.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.chinamobile.cmccwifi.R;

public class ArcProgressBar extends View {

    private Paint arcPaint;
    private RectF arcRect;

    private float maxValue;
    private float progressValue;
    private int arcColor;
    private int progressColor;
    private float strokeWidth;

    private Paint textPaint;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index, so these indices must match the declaration order in
        // R.styleable.ArcProgressBar: 1 max, 2 progress, 3 arc color, 4 stroke width, 6 progress
        // color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);

        arcColor = a.getColor(3, ContextCompat.getColor(context, R.color.color_329af3));
        progressColor = a.getColor(6, ContextCompat.getColor(context, R.color.color_fa7b3c));
        // The default stroke is 10dp, converted to pixels for the screen density.
        strokeWidth = a.getDimension(4, dpToPx(10));
        maxValue = a.getFloat(1, 180f);
        progressValue = a.getFloat(2, 0f);

        // A TypedArray must be recycled once read and not used afterwards.
        a.recycle();

        init();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_595a5b));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20);
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        // centerY reuses centerX, so the gauge is laid out as if the view were a square of its own
        // width.
        int centerY = centerX;
        // Keeps half the stroke and a 25px margin inside half the width, e.g. width 400 and stroke
        // 30 give 200 - 15 - 25 = 160.
        int radius = (int) (centerX - strokeWidth / 2) - 25;

        // Alpha 102 of 255 applies to the background half-ring; setColor below replaces the alpha
        // too, so the progress arc uses arcColor's own alpha.
        arcPaint.setAlpha(102);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Start angle -180 is the leftmost point, and a 180-degree sweep runs clockwise over the
        // top to the rightmost point.
        canvas.drawArc(arcRect, -180, 180, false, arcPaint);

        arcPaint.setColor(arcColor);
        // Maps progress to degrees, e.g. progress 45 with max 180 gives 45 degrees and progress 90
        // with max 100 gives 162.
        float progressAngle = 180 * progressValue / maxValue;
        canvas.drawArc(arcRect, -180, progressAngle, false, arcPaint);

        Paint markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setColor(arcColor);
        markPaint.setAlpha(178);

        for (int i = 0; i < 7; i++) {
            canvas.save();
            // Rotating by i*30-90 places the seven labels from -90 to +90 degrees, from left
            // through top to right.
            canvas.rotate(i * 30 - 90, centerX, centerY);

            String text = "";
            switch (i) {
                case 0:
                    text = "";
                    break;
                case 1:
                    text = "";
                    break;
                case 2:
                    text = "";
                    break;
                case 3:
                    text = "";
                    break;
                case 4:
                    text = "";
                    break;
                case 5:
                    text = "";
                    break;
                case 6:
                    text = "";
                    break;
            }

            // Drawn above the center, 10px beyond the outer edge of the ring, then carried into
            // place by the rotation.
            canvas.drawText(text, centerX, centerY - radius - strokeWidth / 2 - 10, textPaint);
            canvas.restore();
        }

        // 画刻度
        markPaint.setAlpha(127);
        for (int i = 0; i < 30; i++) {
            canvas.save();
            canvas.rotate(i * 6 - 90, centerX, centerY);
            canvas.restore();
        }

        // 画指针
        Paint pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(progressColor);
        canvas.drawCircle(centerX, centerY, dpToPx(4), pointerPaint);
        pointerPaint.setStrokeWidth(dpToPx(3));
        canvas.save();
        // The needle is drawn pointing straight up and then rotated: -90 + progressAngle puts
        // progress 0 at the left end and the maximum at the right end.
        canvas.rotate(-90 + progressAngle, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerX - dpToPx(50), pointerPaint);
        canvas.restore();

    }

    public synchronized float getMax() {
        return maxValue;
    }

    /**
     * Rejects negative values; the current progress is not re-clamped against the new maximum.
     */
    public synchronized void setMax(float max) {
        if (max < 0) {
            throw new IllegalArgumentException("");
        }
        this.maxValue = max;
    }

    public synchronized float getProgress() {
        return progressValue;
    }

    /**
     * Values at or above the maximum are stored as the maximum, e.g. 200 with max 180 stores 180;
     * negative values throw.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("");
        }
        if (progress >= maxValue) {
            progressValue = maxValue;
            postInvalidate();
        }

        if (progress < maxValue) {
            this.progressValue = progress;
            postInvalidate();
        }
    }

    /**
     * Converts dp to pixels and truncates the fraction, e.g. 10dp at density 1.5 gives 15.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
