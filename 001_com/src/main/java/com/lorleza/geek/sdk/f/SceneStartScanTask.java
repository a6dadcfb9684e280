/*
 * Runnable that sets the manager's scanning flag through doStartScan when a handler runs it.
 */
package com.lorleza.geek.sdk.f;

/**
 * Starts the scene scan on the work thread.
 */
public class SceneStartScanTask implements Runnable {

	private final SceneManager manager;

	public SceneStartScanTask(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.doStartScan();
	}
}
