/*
 * Defines an abstract task that keeps a Request2 and runs through the final execute, which only
 * calls the subclass's doWork.
 */
package com.evledex.scanlib.task;

import java.io.IOException;

/**
 * 基本任务
 */
public abstract class BaseTask {
	
	protected Request2 request;
	
	public BaseTask(Request2 request) {
		this.request = request;
	}
	
	protected abstract void doWork();
	
	protected abstract void onFailure(IOException e);
	
	final public void execute(){
		doWork();
	}
}
