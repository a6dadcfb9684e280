package com.iflytek.mmp.core.webcore.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

/**
 * Flip-page layer: draws the snapshot of the old page sliding out of the screen (to the left when
 * turning to the next page, to the right when going back), over the next page's snapshot if any.
 */
public class PageWidget extends View {

	private int screenWidth;
	private int screenHeight;
	private Bitmap fromBitmap;
	private Bitmap toBitmap;
	private boolean isNext;
	private int duration;
	/**
	 * -1 means no flip is running. getProgress then gives 1.
	 */
	private long startTime = -1;

	public PageWidget(Context context) {
		super(context);
	}

	public void setScreen(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * Plays the flip once over duration milliseconds.
	 */
	public void startAnimationForOnce(boolean isNext, Bitmap from, Bitmap to, int duration) {
		this.isNext = isNext;
		this.fromBitmap = from;
		this.toBitmap = to;
		// At least 1 ms, so getProgress never divides by zero.
		this.duration = duration <= 0 ? 1 : duration;
		this.startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/**
	 * Share of the flip that is done, 0 to 1; 1 when no flip runs.
	 */
	public float getProgress() {
		if (startTime < 0) {
			return 1f;
		}
		// Example: 150 ms into a 300 ms flip gives 0.5.
		float p = (SystemClock.uptimeMillis() - startTime) / (float) duration;
		return p >= 1f ? 1f : p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float progress = getProgress();
		if (toBitmap != null) {
			canvas.drawBitmap(toBitmap, 0, 0, null);
		}
		if (fromBitmap != null && progress < 1f) {
			// Uses the view's own width when setScreen was not called.
			int width = screenWidth > 0 ? screenWidth : getWidth();
			// Example: next page, progress 0.5, width 720 draws the old page at x -360, half gone
			// to the left.
			float offset = (isNext ? -1 : 1) * progress * width;
			canvas.drawBitmap(fromBitmap, offset, 0, null);
			// Redraws every frame until progress reaches 1.
			invalidate();
		} else if (progress >= 1f) {
			// The last frame shows only the new page. The bitmap references are then dropped, so
			// later draws are empty.
			startTime = -1;
			fromBitmap = null;
			toBitmap = null;
		}
	}
}
