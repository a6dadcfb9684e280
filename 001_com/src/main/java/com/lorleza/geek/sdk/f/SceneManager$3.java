package com.lorleza.geek.sdk.f;

/**
 * Stops the scene scan on the work thread.
 */
public class SceneManager$3 implements Runnable {

	private final SceneManager manager;

	public SceneManager$3(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Clears the scanning flag; a later start sets it again.
		manager.doStopScan();
	}
}
