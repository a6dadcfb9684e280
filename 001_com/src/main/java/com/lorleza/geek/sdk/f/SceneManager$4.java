package com.lorleza.geek.sdk.f;

/**
 * Releases the SDK on the task executor.
 */
public class SceneManager$4 implements Runnable {

	private final SceneManager manager;

	public SceneManager$4(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// doRelease is synchronized, so it waits while a handler is still being created.
		manager.doRelease();
	}
}
