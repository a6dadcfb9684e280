/*
 * Keeps one shared SDK state object and reports every SDK event to the registered callback as a
 * JSON object with a result code. Tasks posted to lazily started handler threads call doInit,
 * doStartScan, doStopScan and doRelease. doInit always clears initialized and reports the
 * no-network init code. The static query methods read initialized to pick their code. doRelease
 * quits both threads and drops their handlers, so the next getter call starts fresh threads.
 */
package com.lorleza.geek.sdk.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorleza.geek.sdk.BaseGeekCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the geek SDK: callback, context, user and token, and the worker threads on which its
 * tasks (SceneInitTask, SceneStartScanTask, SceneStopScanTask, SceneReleaseTask) run. The scene
 * cloud service of the SDK is not part of this build, so
 * an initialization with a stored token ends in "server not reachable" and the SDK stays
 * uninitialized.
 */
public class SceneManager {

	/** Preferences file in which the SDK keeps the token issued at registration. */
	static final String PREFS_NAME = "geek_sdk";
	/**
	 * Key under which loadToken looks up the token inside the PREFS_NAME preferences.
	 */
	static final String PREF_TOKEN = "token";
	/** Key of the result code in the JSON object handed to the callback. */
	public static final String KEY_RESULT = "result";

	/**
	 * Created on the first getInstance call; the static lock makes concurrent first calls share
	 * one object.
	 */
	private static SceneManager instance;

	/**
	 * The query methods read this to choose between the network-exception and require-init codes;
	 * doInit and doRelease both reset it to false.
	 */
	public boolean initialized;
	public BaseGeekCallback callback;
	public Context context;
	public String token;
	public String uid;
	public boolean scanning;

	private HandlerThread workThread;
	private HandlerThread connectThread;
	private Handler workHandler;
	private Handler connectHandler;

	private SceneManager() {
	}

	public static synchronized SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/**
	 * Hands the result of an event to the callback as {"result": resultCode}.
	 */
	public void notifyCallback(int eventId, int resultCode) {
		// Copied to a local so that a doRelease clearing callback on another thread between the
		// null check and the call cannot cause a null dereference.
		BaseGeekCallback listener = callback;
		if (listener == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_RESULT, resultCode);
		} catch (JSONException e) {
			// The callback is still called after a failed put, with an object lacking the result
			// key.
			e.printStackTrace();
		}
		listener.onCallback(eventId, json);
	}

	/**
	 * The token stored at registration, or null when the SDK was never registered.
	 */
	public String loadToken() {
		// Without a context no preferences can be opened, so the caller gets null, the same as for
		// a token never stored.
		if (context == null) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PREF_TOKEN, null);
	}

	/**
	 * Synchronized so two first callers cannot each start a thread; the first call starts
	 * geek-sdk-work and later calls reuse its handler until doRelease drops it.
	 */
	public synchronized Handler getWorkHandler() {
		if (workHandler == null) {
			workThread = new HandlerThread("geek-sdk-work");
			workThread.start();
			workHandler = new Handler(workThread.getLooper());
		}
		return workHandler;
	}

	public synchronized Handler getConnectHandler() {
		if (connectHandler == null) {
			connectThread = new HandlerThread("geek-sdk-connect");
			connectThread.start();
			connectHandler = new Handler(connectThread.getLooper());
		}
		return connectHandler;
	}

	/**
	 * Verifies the token with the scene service. That service is not reachable from this build.
	 */
	public void doInit() {
		// Cleared before notifying, so a query made from inside the callback already sees the
		// uninitialized state.
		initialized = false;
		notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_COMMUNICATE_SERVER_NO_NETWORK);
	}

	void doStartScan() {
		scanning = true;
	}

	void doStopScan() {
		scanning = false;
	}

	/**
	 * Stops the worker threads and forgets the state, so init can run again.
	 */
	synchronized void doRelease() {
		scanning = false;
		initialized = false;
		// With the callback gone, notifyCallback returns without effect until a new callback is
		// assigned.
		callback = null;
		token = null;
		uid = null;
		// quit stops the looper; nulling the handler together with the thread lets getWorkHandler
		// build a new pair on its next call.
		if (workThread != null) {
			workThread.quit();
			workThread = null;
			workHandler = null;
		}
		if (connectThread != null) {
			connectThread.quit();
			connectThread = null;
			connectHandler = null;
		}
		// Runs inside the same lock, after both threads are quit, so the connector is reset as
		// part of one release.
		WifiSceneConnector.getInstance().reset();
	}

	/**
	 * Answers at once on the calling thread: the network-exception code when initialized is true,
	 * otherwise the require-init code.
	 */
	public static void querySceneByPoiId(String poiId) {
		SceneManager manager = getInstance();
		manager.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_POI_ID, manager.initialized
				? BaseGeekCallback.QUERY_SCENE_BY_POI_ID_RESULT_NETWORK_EXCEPTION
				: BaseGeekCallback.QUERY_SCENE_BY_POI_ID_RESULT_REQUIRE_INIT);
	}

	/**
	 * Same pattern as querySceneByPoiId, with the order-URL event and codes.
	 */
	public static void queryOrderUrl() {
		SceneManager manager = getInstance();
		manager.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_ORDER_URL, manager.initialized
				? BaseGeekCallback.QUERY_ORDER_URL_RESULT_NETWORK_EXCEPTION
				: BaseGeekCallback.QUERY_ORDER_URL_RESULT_REQUIRE_INIT);
	}

	public static void queryFilterRule() {
		SceneManager manager = getInstance();
		manager.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_FILTER_RULE, manager.initialized
				? BaseGeekCallback.QUERY_FILTER_RULE_RESULT_NETWORK_EXCEPTION
				: BaseGeekCallback.QUERY_FILTER_RULE_RESULT_REQUIRE_INIT);
	}

	public static void queryFilterRuleVersion() {
		SceneManager manager = getInstance();
		manager.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_FILTER_RULE_VERSION, manager.initialized
				? BaseGeekCallback.QUERY_FILTER_RULE_VERSION_RESULT_NETWORK_EXCEPTION
				: BaseGeekCallback.QUERY_FILTER_RULE_VERSION_RESULT_REQUIRE_INIT);
	}
}
