/*
 * Base class for HTTP handlers. It keeps global headers set by callers and a map from request id
 * to executor, so that a running request can be cancelled by its id. addToQueue registers an
 * executor, clears its cancel flag and makes this handler its end listener. onExecuteEnd then
 * drops the entry. requestId is a counter left for subclasses to advance.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.android.log.Logger;
import com.zentezo.platform.callback.StringCallback2;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHttpHandler implements OnExecuteEndListener {

    protected Map<String, String> mHeaders;
    /**
     * Keyed by executor id. Queuing a second executor with the same id replaces the first, which
     * then can no longer be cancelled through this map.
     */
    protected Map<Integer, HttpExecutor> executors;
    protected final String PREFIX_HTTPS = "https";
    protected StringCallback2 log = Logger.getInstance();
    protected int requestId = 0;// 当前请求ID，每添加一次加1
    
    public AbstractHttpHandler() {
    	this.executors = new HashMap<Integer, HttpExecutor>();
    }
    
    /**
     * 取消请求
     * @param id
     */
    public void cancel(int id) {
		// Ids that are unknown or already finished give null, so cancelling them does nothing.
		HttpExecutor httpExec = executors.get(id);
        if (httpExec != null) {
            httpExec.cancel();
        }
    }
    
    /**
     * 设置全局消息头，每次请求都会加入该消息头
     * @param name
     * @param value
     * @return
     */
    public boolean setHeader(String name, String value) {
        // Created lazily, so mHeaders stays null until the first header is set.
        if (mHeaders == null)
            mHeaders = new HashMap<String, String>();
        mHeaders.put(name, value);
        return true;
    }
    
    /**
     * 删除全局消息头
     */
    public void removeHeader(String name) {
        if (mHeaders != null) {
            mHeaders.remove(name);
        }
    }
    
    /**
     * 加入请求队列
     * @param executor
     */
    protected void addToQueue(HttpExecutor executor) {
    	// Clears a flag left from an earlier cancel, so a re-queued executor delivers its
    	// callbacks again.
    	executor.isCancel = false;
    	// UrlConnectionExecutor calls this listener unconditionally when it ends, so it must be
    	// queued here before it runs.
    	executor.setOnExecuteEndListener(this);
        executors.put(executor.getId(), executor);
    }
    
    @Override
    public void onExecuteEnd(int id) {
        executors.remove(id);
    }
    
}
