/*
 * Runnable whose run calls SceneManager.doInit, so a handler can run initialization on its own
 * thread.
 */
package com.lorleza.geek.sdk.f;

/**
 * Initializes the SDK on the work thread.
 */
public class SceneInitTask implements Runnable {

	private final SceneManager manager;

	public SceneInitTask(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.doInit();
	}
}
