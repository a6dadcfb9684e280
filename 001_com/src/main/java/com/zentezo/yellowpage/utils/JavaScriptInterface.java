/*
 * Exposes a WebView JavaScript bridge that turns each call into a Message for a Handler, so the
 * native side handles it on that Handler's thread.
 */
package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

	private Handler mHandler;

	public JavaScriptInterface(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * JavaScript调native的方法
	 */
	@JavascriptInterface
	public String callContactInteractionInterface(int what, String msg) {
		// "ok" only means a message was posted. The boolean result of sendMessage is not checked.
		if (mHandler == null) {
			return "fail";
		}
		Message m = new Message();
		m.what = what;
		m.obj = msg;
		mHandler.sendMessage(m);
		return "ok";
	}

}
