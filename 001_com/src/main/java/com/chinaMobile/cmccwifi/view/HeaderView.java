/*
 * Header for a pull-to-refresh control that shows the refresh state as text and icons. The
 * constructor inflates the layout into this frame and takes the loading animation. The refresh
 * callbacks then move it through the pull, release, refreshing and done states. Only onScrollTo,
 * onMove, onDragEnd and onScrollToAnimated change anything; the other callbacks are empty and
 * getRefreshHeight reports 0.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RefreshListener;

/**
 *刷新控件头部视图
 */
public class HeaderView extends FrameLayout implements RefreshListener {
    private final TextView stateText;
    private ImageView orientationIcon;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAnimation;

    public HeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        stateText = (TextView) findViewById(R.id.headerview_state_tv);
        orientationIcon = (ImageView) findViewById(R.id.orientation_icon_iv);
        loadingIcon = (ImageView) findViewById(R.id.header_loading_iv);
        loadingIcon.setImageResource(R.drawable.header_drawable);
        // header_drawable must be an animation list, or this cast fails when the header is built.
        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
    }

    @Override
    public void onRefresh(int x, int y) {
    }

    @Override
    public void onRefresh(int x, int y, boolean refreshing) {
    }

    @Override
    public void onDownRefresh(int x, int y) {
    }

    @Override
    public void onRightRefresh(int x, int y) {
    }

    @Override
    public void onUpRefresh(int x, int y) {
    }

    @Override
    public void onLeftRefresh(int x, int y) {
    }

    @Override
    public int getRefreshHeight() {
        return 0;
    }

    @Override
    public void onDragStart(int offsetY, int startY) {
    }

    @Override
    public void onScrollTo(int offsetY, int startY) {
        // Pulling state: the down arrow and the pull prompt show, and the loading icon is hidden.
        loadingIcon.setVisibility(GONE);
        orientationIcon.setVisibility(VISIBLE);
        orientationIcon.setImageResource(R.drawable.header_down_icon);
        stateText.setText("下拉刷新");
    }

    @Override
    public void onMove(int offsetY, int startY) {
        // Past the release point, the arrow switches to the up icon and the prompt asks the user
        // to let go.
        loadingIcon.setVisibility(GONE);
        orientationIcon.setVisibility(VISIBLE);
        orientationIcon.setImageResource(R.drawable.header_up_icon);
        stateText.setText("松开刷新");
    }

    @Override
    public void onDragEnd(int offsetY, int startY) {
        // After release, the spinning loading icon replaces the arrow until onScrollToAnimated
        // stops it.
        loadingIcon.setVisibility(VISIBLE);
        orientationIcon.setVisibility(GONE);
        loadingAnimation.start();
        stateText.setText("正在刷新");
    }

    @Override
    public void onFling(int offsetY, int startY) {
    }

    @Override
    public void onScrollToAnimated(int offsetY, int startY, boolean finished) {
        // Stops the animation and shows the success text but leaves the loading icon visible; the
        // next onScrollTo brings the arrow back.
        loadingAnimation.stop();
        stateText.setText("刷新成功");
    }
}
