package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

	private Handler mHander;

	public JavaScriptInterface(Handler handler) {
		this.mHander = handler;
	}

	/**
	 * JavaScript调native的方法
	 */
	@JavascriptInterface
	public String callContactInteractionInterface(int what, String msg) {
		if (mHander == null) {
			return "fail";
		}
		Message m = new Message();
		m.what = what;
		m.obj = msg;
		mHander.sendMessage(m);
		return "ok";
	}

}
