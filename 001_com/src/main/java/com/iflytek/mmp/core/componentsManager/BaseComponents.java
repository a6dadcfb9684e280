/*
 * Base class for components. init keeps the context and wraps the manager object in a
 * ComponentsCallBack for subclasses to use, and onDestroy only logs the class name.
 */
package com.iflytek.mmp.core.componentsManager;

import android.content.Context;

import com.iflytek.common.log.DebugLog;

public abstract class BaseComponents implements Components {

	protected Context context;
	protected ComponentsCallBack componentsCallback;

	@Override
	public void init(Context context, Object obj) {
		this.context = context;
		componentsCallback = new ComponentsCallBack(obj);
	}

	@Override
	public void onDestroy() {
		DebugLog.i(this.getClass().getSimpleName(),
				"onDestroy");
	}

}
