/*
 * Draws an animated loading spinner: a ring of small white dots with a short white arc travelling
 * around it. start drives a repeating ValueAnimator from 0 to 360 whose updates store the value in
 * progress and request a redraw. onDraw turns progress into the arc's start angle and length.
 * running records whether start has been called without a matching stop, and stop only ends an
 * animator while running is set.
 */
package com.chinamobile.cmccwifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.chinamobile.cmccwifi.R;

public class LoadingView extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    private boolean running = false;
    private ValueAnimator animator;
    //当前圆大小,最大值360
    private int progress;
    //半径
    private int radius;
    //末段圆弧收缩计数
    private int tailIndex = 0;

    public LoadingView(Context context) {
        super(context);
        initPaints();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int with = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(with, height);
    }

    /**
     * With AT_MOST, width and height both take the smaller of the minimum and the limit.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int size = 0;
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() +
                getPaddingBottom();
        int mode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            size = measureSize;
        } else {
            // When the mode is not EXACTLY the result is padding plus the suggested minimum, and
            // under UNSPECIFIED it is not capped. For example, left and right padding of 10 each
            // with a minimum width of 0 gives 20, and an AT_MOST limit of 15 cuts that to 15.
            size = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    size = Math.min(size, measureSize);
                } else {
                    size = Math.min(size, measureSize);
                }
            }
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry comes from the width alone: the ring's centre is (width/2, width/2) and its
        // radius is 3 less than that, which keeps the 3-pixel dots and the 6-wide stroke inside a
        // square view.
        int center = getWidth() / 2;
        radius = center - 3;
        // Thirty dots spaced 12 degrees apart cover the full 360 degrees.
        for (int i = 0; i < 30; i++) {
            float y = center + (float) Math.sin(Math.toRadians(i * 12)) * radius;
            float x = center + (float) Math.cos(Math.toRadians(i * 12)) * radius;
            canvas.drawCircle(x, y, 3, fillPaint);
        }
        RectF rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
        // Canvas angles run clockwise from three o'clock, so -90 is the top. Up to 26 the arc
        // grows from the top with a sweep equal to progress. Between 26 and 334 a fixed 26-degree
        // arc starts at progress-90, so at progress 100 it covers 10 to 36 degrees. From 334 on,
        // its sweep shrinks by tailIndex.
        if (progress <= 26) {
            canvas.drawArc(rectF, -90, progress, false, strokePaint);
        } else if (progress > 26 && progress < 334) {
            canvas.drawArc(rectF, progress - 90, 26, false, strokePaint);
        } else if (progress >= 334 && progress <= 360) {
            canvas.drawArc(rectF, progress - 90, 26 - tailIndex, false, strokePaint);
            // tailIndex counts draws rather than degrees, so the shrink follows the frame rate; it
            // wraps back to 0 once it reaches 26.
            tailIndex++;
            if (tailIndex == 26) {
                tailIndex = 0;
            }
        }
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 360);
        }
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        if (animator != null && running) {
            animator.end();
            running = false;
        }
    }

}
