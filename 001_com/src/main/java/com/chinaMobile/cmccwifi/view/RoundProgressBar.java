package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底环加上按 progress / max 比例画出的弧（从正上方顺时针）。
 */
public class RoundProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float max = 100f;
	private float progress = 0f;
	private float ringWidth;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 6dp. The progress arc uses the same width so it lies exactly over the base ring.
		ringWidth = 6 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setColor(0xffe5e5e5);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(ringWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xff329af3);
	}

	/**
	 * Getters and setters are synchronized and repaint with postInvalidate, so they may be called
	 * from any thread.
	 */
	public synchronized float getMax() {
		return max;
	}

	public synchronized void setMax(float max) {
		// Zero is allowed; getSweepAngle then returns 0.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
		postInvalidate();
	}

	public synchronized float getProgress() {
		return progress;
	}

	/** 进度取值限制在 0 到 max 之间 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/** 已走过的角度（度） */
	public synchronized float getSweepAngle() {
		// A progress of 25 with max 100 gives 90 degrees.
		return max <= 0 ? 0 : 360f * progress / max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		// The oval is inset by half the stroke, because a stroke is centered on its path. With
		// ringWidth 12px in a 200x150 view, it spans 6 to 144.
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// The arc starts at -90, the top, and angles grow clockwise.
		canvas.drawArc(oval, -90, getSweepAngle(), false, progressPaint);
	}
}
