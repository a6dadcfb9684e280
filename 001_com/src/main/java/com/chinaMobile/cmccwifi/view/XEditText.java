/*
 * An EditText that reports taps on its left or right compound drawable to optional listeners.
 * onTouchEvent looks only at finger-up events and tests the right drawable first, then the left.
 * It consumes the event when one of them is hit. Every other touch goes to the normal EditText
 * handling.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class XEditText extends EditText {
	/**
	 * Both listeners start as null. A null listener turns off the hit test for its side.
	 */
	private DrawableRightListener rightListener;

	private DrawableLeftListener leftListener;
	
	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@SuppressLint("NewApi")
	public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
     * 设置右侧按钮监听
     * @param rightListener
     */
    public void setDrawableRightListener(DrawableRightListener rightListener)
    {
        this.rightListener = rightListener;
    }

    /**
     * 设置左侧按钮监听
     * @param leftListener
     */
    public void setDrawableLeftListener(DrawableLeftListener leftListener)
    {
        this.leftListener = leftListener;
    }
    
    /**
     * These are indexes into getCompoundDrawables(), which returns the left, top, right and bottom
     * drawables in that order.
     */
    final int leftIndex = 0;
    final int topIndex = 1;
    final int rightIndex = 2;
    final int bottomIndex = 3;
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (rightListener != null)
            {
                Drawable drawableRight = getCompoundDrawables()[rightIndex];
                // The hit test uses x only. With a width of 300 and a drawable 40 px wide, an up
                // event at x >= 260 counts as a hit. Padding is not subtracted.
                if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width()))
                {
                	rightListener.onRightDrawableClick(this);
                    // Returning true consumes the up event, so super.onTouchEvent does not run for
                    // this tap.
                    return true;
                }
            }
            if (leftListener != null)
            {
                Drawable drawableLeft = getCompoundDrawables()[leftIndex];
                // The left drawable is hit when x is at most the drawable's bounds width, for
                // example x <= 40. This test runs only if the right side did not match.
                if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width())
                {
                	leftListener.onLeftDrawableClick(this);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 右侧按钮监听接口
     */
    public interface DrawableRightListener
    {
        public void onRightDrawableClick(View view);
    }

    /**
     * 左侧按钮监听接口
     */
    public interface DrawableLeftListener
    {
        public void onLeftDrawableClick(View view);
    }
}
