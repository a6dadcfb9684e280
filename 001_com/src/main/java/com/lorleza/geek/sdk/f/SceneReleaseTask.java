/*
 * Runnable whose run calls SceneManager.doRelease, which quits the SDK threads and clears its
 * state.
 */
package com.lorleza.geek.sdk.f;

/**
 * Releases the SDK on the task executor.
 */
public class SceneReleaseTask implements Runnable {

	private final SceneManager manager;

	public SceneReleaseTask(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.doRelease();
	}
}
