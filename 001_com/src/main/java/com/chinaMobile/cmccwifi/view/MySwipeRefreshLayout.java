/*
 * Swipe-to-refresh container that lets a caller decide whether its content can still scroll up. It
 * stops claiming touches once a gesture is seen to be mainly horizontal, so sideways swipes reach
 * the children.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * When set, canChildScrollUp asks this listener instead of running the default check on the
     * child.
     */
    private OnChildScrollUpListener scrollUpListener;
    private Context context;
    private float downY;
    private float downX;
    private int touchSlop;
    /**
     * Latched true for the rest of a gesture once it counts as horizontal; it is cleared on DOWN,
     * UP and CANCEL.
     */
    private boolean isHorizontalDrag;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySwipeRefreshLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean canChildScrollUp(){
        if(null == scrollUpListener){
            return super.canChildScrollUp();
        }else {
            return scrollUpListener.canScrollUp();

        }
    }

    public void setOnChildScrollUpListener(OnChildScrollUpListener listener){
        this.scrollUpListener = listener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return false;
                }

                float moveY = ev.getY();
                float moveX = ev.getX();
                float diffY = Math.abs(moveY - downY);
                //y方向上滑动距离与x方向上滑动的距离比较
                float diffX = Math.abs(moveX - downX);

                // Example: down at (100, 200) and a move to (130, 210) give diffX 30 and diffY 10.
                // With a touch slop of 16 the gesture is horizontal, so this MOVE and every later
                // MOVE of the gesture return false and the layout never starts a pull.
                if (diffX > touchSlop && diffX > diffY) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public interface OnChildScrollUpListener {
        boolean canScrollUp();
    }


}
