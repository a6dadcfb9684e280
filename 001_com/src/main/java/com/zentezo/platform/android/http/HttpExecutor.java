/*
 * Base for one runnable HTTP request. It holds the request id, an optional body string, the result
 * callback, the end listener and a cancel flag. Subclasses check the flag before each callback.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.android.log.Logger;
import com.zentezo.platform.callback.StringCallback2;
import com.zentezo.platform.http.IAspHttpCallback;

public abstract class HttpExecutor implements Runnable {

    protected IAspHttpCallback callback;
    protected String data;
    protected int requestId;
    protected OnExecuteEndListener listener;
    protected StringCallback2 log = Logger.getInstance();
	protected boolean isCancel;
    
    public HttpExecutor(int requestId, String data, IAspHttpCallback callback) {
        this.requestId = requestId;
        this.data = data;
        this.callback = callback;
    }
    
	/**
	 * Does not stop the running thread. It only suppresses later callbacks in subclasses that
	 * check it.
	 */
	public void cancel() {
		this.isCancel = true;
	}
    
	/**
	 * 获取请求的ID
	 * @return
	 */
    public int getId() {
        return this.requestId;
    }
    
    /**
     * 设置线程运行结束通知的监听器
     * @param l
     */
    public void setOnExecuteEndListener(OnExecuteEndListener l) {
        this.listener = l;
    }

}
