package com.evledex.scanlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list row whose last child is a menu (e.g. a delete button) that a swipe to the left shows and
 * a swipe to the right or close() hides.
 */
public class ScanSwipeMenuLayout extends LinearLayout {

    private final int touchSlop;
    private float downX;
    private boolean open;

    public ScanSwipeMenuLayout(Context context) {
        this(context, null);
    }

    public ScanSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Movement within this distance counts as a tap, not a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu is hidden after inflation, so rows start closed.
        close();
    }

    private View getMenu() {
        // With fewer than two children there is no menu; open() then does nothing and isOpen stays
        // false.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(VISIBLE);
            open = true;
        }
    }

    public void close() {
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        // open is cleared even when there is no menu.
        open = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the slop takes the gesture from the children and stops
                // the list from taking it over.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Returning true on DOWN is needed to receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                // A move to the left opens and a move to the right closes; a move within the slop
                // leaves the state. CANCEL counts as the end of a swipe too.
                if (dx < -touchSlop) {
                    open();
                } else if (dx > touchSlop) {
                    close();
                }
                // Lets the list intercept touches again after the gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
