/*
 * Defines an abstract request that holds a URL, a status starting at "WAIT", header and query
 * maps, and body content. Subclasses supply URL building, sending and content setting. Results
 * reach a RequestListener through the notify methods, which do nothing once detachListener has
 * cleared it.
 */
package com.evledex.scanlib.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求基本信息类
 */
public abstract class Request2 {
	
	public String url;
	public String status = "WAIT";
	public Map<String, String> headers;
	public Map<String, List<String>> queryParams;
	public String content;
	
	private RequestListener listener ;
	
	/**
	 * The listener may be null; both maps start empty so callers can add entries directly.
	 */
	public Request2(RequestListener listener){
		this.listener = listener;
		headers = new HashMap<String, String>();
		queryParams = new HashMap<String, List<String>>();
	}
	
	public abstract String buildUrl();
	
	/**
	 * 发送请求
	 */
	protected abstract void send();
	
	public abstract void setContent(String content);
	
	public final void notifyError(int code, String msg){
		if(listener != null){
			listener.onError(code, msg);
		}
	}
	
	public final void notifySuccess(Request2 request){
		if(listener != null){
			listener.onComplete(request);
		}
	}
	
	public final void detachListener(){
		listener = null;
	}
}
