package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.view.BaseAdView;
import com.chinamobile.cmccwifi.view.MarketAdView;
import com.chinamobile.cmccwifi.view.TextAdView;

/**
 * 连接状态页的基类：WLANActivityGroup 以 "conn" 页签把它放进本地 Activity 管理器，
 * 网络状态变化时通过 getNetType / updateUI 通知当前页。
 * 子类在 onCreate 里设置 netType（当前连接的 SSID）和 netTypeSecurity，
 * 布局里的检测区（check_layout）、进度区（progress_layout）和滚动区（scroll_view）由 initCheck360View 绑定。
 */
public abstract class BaseConnectStatusControler extends Activity {

	/** 当前连接的网络（SSID） */
	protected String netType;

	/** 当前网络的加密方式 */
	protected String netTypeSecurity;

	/** 安全检测区 */
	protected View mCheckLayout;

	/** 加载进度区 */
	protected View mProgressLayout;

	/** 页面滚动区 */
	protected ScrollView mScrollView;

	/** 底部区（view 包的页面用）：连上网时显示，断开或要登录时隐藏 */
	protected View bottomLayout;

	/** 页面滚动区在 view 包页面里的名字，由 updateConnectInfo 绑定 */
	protected ScrollView scrollView;

	public String getNetType() {
		return netType;
	}

	public String getNetTypeSecurity() {
		return netTypeSecurity;
	}

	/** 当前页登录用的手机号；没有时为 null */
	public String getCurrentPhoneNum() {
		// The base page never has a number; only an override can return one.
		return null;
	}

	/** 按当前网络状态刷新页面：WLANActivityGroup 在 WiFi 关闭或飞行模式时调用，默认当作网络断开 */
	protected void updateUI() {
		// By default any refresh is treated as a disconnect, so a page that can show a connected
		// state has to override updateUI.
		onWifiDisconnected();
	}

	/** 网络断开时的处理，默认不做事 */
	protected void onWifiDisconnected() {
	}

	/** 连接成功页按钮的显示状态变了，默认不做事 */
	protected void onButtonStateChanged() {
	}

	/** 给 WLANActivityGroup 用：网络状态变了，刷新页面 */
	public void refreshStatus() {
		updateUI();
	}

	/** 收到新配置后的处理，默认不做事 */
	protected void actionForReceiveConfig() {
	}

	/** 绑定检测区、进度区和滚动区 */
	protected void initCheck360View() {
		mCheckLayout = findViewById(R.id.check_layout);
		mProgressLayout = findViewById(R.id.progress_layout);
		View scroll = findViewById(R.id.scroll_view);
		// Bound only when the view really is a ScrollView; otherwise mScrollView keeps its old
		// value (null on the first bind).
		if (scroll instanceof ScrollView) {
			mScrollView = (ScrollView) scroll;
		}
	}

	/** view 包的页面：绑定检测区、进度区、滚动区和底部区 */
	protected void updateConnectInfo() {
		initCheck360View();
		// The same object as mScrollView, so null whenever no ScrollView was found.
		scrollView = mScrollView;
		bottomLayout = findViewById(R.id.bottom_layout);
	}

	/** view 包的页面：回到页面时重置检测区 */
	protected void refreshView() {
		init360Data();
	}

	/** 回到页面时重置检测区：检测结束，进度区隐藏 */
	protected void init360Data() {
		// Binds only when neither view is bound yet; a layout without both ids looks them up again
		// on every call.
		if (mCheckLayout == null && mProgressLayout == null) {
			initCheck360View();
		}
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.GONE);
		}
	}

	/** 业务广告的容器：竖排 */
	protected LinearLayout generateBusinessAdContainer(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// List-type layout params, so the container can sit in a list as its header (see
		// createHeaderView); it fills the width and is as tall as its ad items.
		container.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT,
				android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
		return container;
	}

	/** view 包的页面：列表头，即业务广告的容器 */
	protected LinearLayout createHeaderView(Context context) {
		return generateBusinessAdContainer(context);
	}

	/** 按广告类型生成一条广告放进容器：类型 "3" 为图片广告，"2" 不显示，其余为文字广告 */
	protected void addBussinessAdItem(LinearLayout container, BizInfoModule bizInfoModule) {
		// Type "2", a null container or a null module adds nothing.
		if (container == null || bizInfoModule == null || "2".equals(bizInfoModule.getAdType())) {
			return;
		}
		BaseAdView adView;
		if ("3".equals(bizInfoModule.getAdType())) {
			adView = new MarketAdView(this);
		} else {
			adView = new TextAdView(this);
		}
		View view = adView.getView(bizInfoModule);
		// A null view from the ad view leaves the container unchanged.
		if (view != null) {
			container.addView(view);
		}
	}
}
