/*
 * Runnable that calls WifiSceneConnector.connect when run, so a handler can perform the connect on
 * its own thread.
 */
package com.lorleza.geek.sdk.f;

/**
 * Connects to the scene Wi-Fi on the connect thread.
 */
public class WifiSceneConnectTask implements Runnable {

	private final WifiSceneConnector connector;

	public WifiSceneConnectTask(WifiSceneConnector connector) {
		this.connector = connector;
	}

	@Override
	public void run() {
		connector.connect();
	}
}
