package com.lorleza.geek.sdk.f;

/**
 * Connects to the scene Wi-Fi on the connect thread.
 */
public class WifiSceneConnector$1 implements Runnable {

	private final WifiSceneConnector connector;

	public WifiSceneConnector$1(WifiSceneConnector connector) {
		this.connector = connector;
	}

	@Override
	public void run() {
		// connect clears the connecting flag itself, even when notifying throws.
		connector.connect();
	}
}
