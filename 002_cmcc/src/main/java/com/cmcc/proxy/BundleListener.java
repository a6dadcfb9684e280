/*
 * Receives a GBA result Bundle for a GbaSession, starts the session's ksType through GbaClient,
 * then hands the bundle to GbaSession.deliverResult for callback.
 */
package com.cmcc.proxy;

import android.os.Bundle;

/**
 * GBA结果监听器. 用于GbaSession中获取GBA数据
 * */
final class BundleListener implements ResultListener {

	/** GbaSession对象 */
	private GbaSession owner;

	/**
	 * 构造函数. 初始化owner对象
	 * */
	BundleListener(GbaSession sess) {
		this.owner = sess;
	}

	/**
	 * 获取到GBA结果时执行该方法. 启动GbaSession对象中的ksType
	 * */
	@Override
	public final void onResult(Bundle bundle) {
		GbaClient.startKs(owner.ksType);

		// got bundle, start callback method.
		GbaSession.deliverResult(owner, bundle);
	}

}
