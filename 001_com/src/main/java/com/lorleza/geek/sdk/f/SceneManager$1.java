package com.lorleza.geek.sdk.f;

/**
 * Initializes the SDK on the work thread.
 */
public class SceneManager$1 implements Runnable {

	private final SceneManager manager;

	public SceneManager$1(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The result comes back through the callback, not as a return value.
		manager.doInit();
	}
}
