/*
 * Static entry points for the scene SDK. Each one works on the shared SceneManager and
 * WifiSceneConnector. Apart from the query calls and release, nothing runs until init succeeds.
 * Scanning work goes to the manager's work handler, and Wi-Fi connection work goes to its connect
 * handler. Results reach the app through the callback stored by init, with an event code and a
 * result code.
 */
package com.lorleza.geek.sdk;

import android.content.Context;

import com.lorleza.geek.sdk.c.GeekParamKeys;
import com.lorleza.geek.sdk.f.SceneManager;
import com.lorleza.geek.sdk.f.SceneInitTask;
import com.lorleza.geek.sdk.f.SceneStartScanTask;
import com.lorleza.geek.sdk.f.SceneStopScanTask;
import com.lorleza.geek.sdk.f.SceneReleaseTask;
import com.lorleza.geek.sdk.f.WifiSceneConnector;
import com.lorleza.geek.sdk.f.WifiSceneConnectTask;
import com.lorleza.lib.b.TaskExecutor;

import org.json.JSONObject;

public class BaseGeekSdk {

	public static void init(JSONObject params, BaseGeekCallback listener) {
		SceneManager manager = SceneManager.getInstance();
		// A second init does not re-read the params; it only reports that the SDK is already
		// registered.
		if (manager.initialized) {
			manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_REGISTERED);
		} else {
			// Stored before validation, so even a failed init reports its result to the new
			// listener. A null listener keeps the previous one.
			if (listener != null) {
				manager.callback = listener;
			}
			// Checked in a fixed order, so only the first missing item is reported.
			if (params == null) {
				manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_PARAMS_JSON_NULL);
			} else if (!params.has(GeekParamKeys.KEY_CONTEXT)) {
				manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_CONTEXT_NULL);
			} else if (!params.has(GeekParamKeys.KEY_UID)) {
				manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_UID_NULL);
			} else {
				try {
					manager.context = (Context) params.opt(GeekParamKeys.KEY_CONTEXT);
					if (manager.context == null) {
						manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_CONTEXT_NULL);
					} else {
						// The application context is kept so the manager does not hold on to an
						// activity.
						manager.context = manager.context.getApplicationContext();
						manager.token = manager.loadToken();
						if (manager.token == null) {
							manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_TOKEN_NOT_FOUND);
						} else {
							manager.uid = params.optString(GeekParamKeys.KEY_UID);
							// Runs setup on the work thread when one exists; otherwise it runs on
							// the calling thread.
							if (manager.getWorkHandler() != null) {
								manager.getWorkHandler().post(new SceneInitTask(manager));
							} else {
								manager.doInit();
							}
						}
					}
				} catch (Exception e) {
					// Any error during setup, such as a context value that is not a Context, is
					// reported as a failed init.
					e.printStackTrace();
					manager.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_FAILED);
				}
			}
		}
	}

	public static void startScanScene() {
		SceneManager manager = SceneManager.getInstance();
		// Ignored silently before init or when there is no work handler.
		if (manager.initialized && manager.getWorkHandler() != null) {
			manager.getWorkHandler().post(new SceneStartScanTask(manager));
		}
	}

	public static void stopScanScene() {
		SceneManager manager = SceneManager.getInstance();
		if (manager.initialized && manager.getWorkHandler() != null) {
			manager.getWorkHandler().post(new SceneStopScanTask(manager));
		}
	}

	public static void connectSceneWifi() {
		if (SceneManager.getInstance().initialized) {
			WifiSceneConnector connector = WifiSceneConnector.getInstance();
			if (connector.hasScene && connector.apList != null && connector.apList.size() >= 0) {
				// Reported on every call while a scene is known, but a task is posted only when
				// none is running. The connecting flag is set before posting so repeat calls do
				// not start a second attempt.
				connector.notifyConnectResult(BaseGeekCallback.CONNECT_RESULT_CONNECTING);
				if (!connector.connecting) {
					connector.connecting = true;
					if (SceneManager.getInstance().getConnectHandler() != null) {
						SceneManager.getInstance().getConnectHandler().post(new WifiSceneConnectTask(connector));
					} else {
						connector.notifyConnectResult(BaseGeekCallback.CONNECT_RESULT_FAILED);
						connector.connecting = false;
					}
				}
			}
		}
	}

    public static void querySceneByPoiId(final String poiId) {
        SceneManager.getInstance();
        SceneManager.querySceneByPoiId(poiId);
    }

    public static void queryOrderUrl() {
        SceneManager.getInstance();
        SceneManager.queryOrderUrl();
    }

    public static void queryFilterRule() {
        SceneManager.getInstance();
        SceneManager.queryFilterRule();
    }

    public static void queryFilterRuleVersion() {
        SceneManager.getInstance();
        SceneManager.queryFilterRuleVersion();
    }

    public static void release() {
        SceneManager manager = SceneManager.getInstance();
        // Runs on the shared executor without checking whether init ever succeeded.
        TaskExecutor.getInstance().execute(new SceneReleaseTask(manager));
    }

}
