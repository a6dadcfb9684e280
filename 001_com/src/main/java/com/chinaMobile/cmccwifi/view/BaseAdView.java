package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.view.View;

import com.chinamobile.cmccwifi.datamodule.BizInfoModule;

/**
 * 广告条目的基类：getView 交给子类的 createView 按广告信息生成视图。
 */
public abstract class BaseAdView {

	protected Context context;

	public BaseAdView(Context context) {
		this.context = context;
	}

	/**
	 * Only delegates; unless a subclass overrides createView, this returns null.
	 */
	public View getView(BizInfoModule bizInfoModule) {
		return createView(bizInfoModule);
	}

	/** 子类按广告信息生成视图；不生成时返回 null */
	public View createView(BizInfoModule bizInfoModule) {
		return null;
	}
}
