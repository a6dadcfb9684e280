/*
 * Runnable that clears the manager's scanning flag through doStopScan when a handler runs it.
 */
package com.lorleza.geek.sdk.f;

/**
 * Stops the scene scan on the work thread.
 */
public class SceneStopScanTask implements Runnable {

	private final SceneManager manager;

	public SceneStopScanTask(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.doStopScan();
	}
}
