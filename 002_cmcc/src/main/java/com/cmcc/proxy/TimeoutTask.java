/*
 * Runs when a GbaSession's timer fires, logging the overdue response and handing the session an
 * empty result through GbaSession.deliverResult instead of GBA data.
 */
package com.cmcc.proxy;

import com.cmcc.sso.util.Logger;

import java.util.TimerTask;

/**
 * GBA请求超时/失败监听器. 用于GbaSession中
 * */
final class TimeoutTask extends TimerTask {
	/**GbaSession对象*/
	private GbaSession owner;
	
	/**构造函数. 初始化owner对象*/
	TimeoutTask(GbaSession sess) {
		this.owner = sess;
	}

	/**超时/失败时执行该方法. */
	@Override
	public final void run() {
		Logger.info("gba response overdued, starting other ks type... ");
		GbaSession.deliverResult(this.owner, GbaSession.emptyResult());
	}
	
}
