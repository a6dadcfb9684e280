package com.lorleza.wlan.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.lorleza.geek.sdk.GeekCallback;
import com.lorleza.geek.sdk.internal.ApDataQuery.OfflineListener;
import com.lorleza.geek.sdk.internal.ApDataQuery.OnlineListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the SDK's WLAN online and offline work on its worker threads (online, offline, monitor).
 * The portal engine of the SDK is not part of this build, so both report that the network service
 * is not available.
 */
public class WlanController {

	/**
	 * These index handlers in the order of WORKER_NAMES. Index 2, the monitor, has no getter here.
	 */
	private static final int WORKER_ONLINE = 0;
	private static final int WORKER_OFFLINE = 1;
	private static final String[] WORKER_NAMES = {"wlan-online", "wlan-offline", "wlan-monitor"};

	public static final List<HandlerThread> workers = new CopyOnWriteArrayList<HandlerThread>();
	/**
	 * One slot per worker name, null until startWorkers runs. The getters return null before that.
	 */
	private static final Handler[] handlers = new Handler[WORKER_NAMES.length];

	private static WlanController instance;

	private WlanController() {
	}

	public static synchronized WlanController getInstance() {
		if (instance == null) {
			instance = new WlanController();
		}
		return instance;
	}

	/**
	 * Starts the worker threads that are not running.
	 */
	public static synchronized void startWorkers() {
		for (int i = 0; i < WORKER_NAMES.length; i++) {
			// A slot is refilled when it was never started or its looper thread has died, so
			// calling this again is cheap.
			if (handlers[i] == null || !handlers[i].getLooper().getThread().isAlive()) {
				HandlerThread thread = new HandlerThread(WORKER_NAMES[i]);
				thread.start();
				// getLooper blocks until the new thread has prepared its looper, so the handler is
				// usable on return.
				handlers[i] = new Handler(thread.getLooper());
				workers.add(thread);
			}
		}
		// The iterator works on a snapshot, so removing while looping is allowed. This drops
		// threads that died and were replaced above.
		for (HandlerThread thread : workers) {
			if (!thread.isAlive()) {
				workers.remove(thread);
			}
		}
	}

	public static synchronized Handler getOnlineHandler() {
		return handlers[WORKER_ONLINE];
	}

	public static synchronized Handler getOfflineHandler() {
		return handlers[WORKER_OFFLINE];
	}

	/**
	 * Answers synchronously on the calling thread. A null listener throws, and null params report
	 * a parameters mismatch.
	 */
	void online(JSONObject params, OnlineListener listener) {
		listener.onResult(params == null
				? GeekCallback.WIFI_RESULT_PARAMETERS_MISMATCH
				: GeekCallback.WIFI_RESULT_NETWORK_NOT_AVAILABLE_CURRENTLY);
	}

	void offline(JSONObject params, OfflineListener listener) {
		listener.onResult(params == null
				? GeekCallback.WIFI_RESULT_PARAMETERS_MISMATCH
				: GeekCallback.WIFI_RESULT_NETWORK_NOT_AVAILABLE_CURRENTLY);
	}

	public static class OnlineTask implements Runnable {
		private final WlanController controller;
		private final JSONObject params;
		private final OnlineListener listener;

		public OnlineTask(WlanController controller, JSONObject params, OnlineListener listener) {
			this.controller = controller;
			this.params = params;
			this.listener = listener;
		}

		@Override
		public void run() {
			controller.online(params, listener);
		}
	}

	public static class OfflineTask implements Runnable {
		private final WlanController controller;
		private final JSONObject params;
		private final OfflineListener listener;

		public OfflineTask(WlanController controller, JSONObject params, OfflineListener listener) {
			this.controller = controller;
			this.params = params;
			this.listener = listener;
		}

		@Override
		public void run() {
			controller.offline(params, listener);
		}
	}
}
