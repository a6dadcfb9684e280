package com.lorleza.geek.sdk.f;

/**
 * Starts the scene scan on the work thread.
 */
public class SceneManager$2 implements Runnable {

	private final SceneManager manager;

	public SceneManager$2(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Only sets the scanning flag; no scan is run here.
		manager.doStartScan();
	}
}
