package com.lorleza.geek.sdk;

import com.lorleza.geek.sdk.internal.ApDataQuery;
import com.lorleza.geek.sdk.internal.ApDataQuery.OfflineListener;
import com.lorleza.geek.sdk.internal.ApDataQuery.OnlineListener;
import com.lorleza.wlan.sdk.core.WlanController;
import com.lorleza.wlan.sdk.core.WlanController.OfflineTask;
import com.lorleza.wlan.sdk.core.WlanController.OnlineTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API
 */
public class GeekSdk extends BaseGeekSdk {

	/**
	 * Offline operation. Pending online work is cancelled and an offline
	 * task is posted for the given AP.
	 *
	 * @param params
	 *            Parameters of offline API.
	 */
	public static void offline(final JSONObject params) {
		try {
			OfflineListener listener = new OfflineListener();
			WlanController controller = WlanController.getInstance();
			// Any Throwable from the controller is swallowed here, so callers never see a failure
			// from this method.
			try {
				// make sure the worker threads are running
				if (WlanController.workers.size() < 3) {
					// Fewer than three registered workers is taken to mean the handler threads are
					// not all running, so they are started before any handler is looked up.
					WlanController.startWorkers();
				}
				if (WlanController.getOnlineHandler() != null) {
					// Pending online tasks and messages are dropped first, so an online attempt
					// that was queued earlier cannot run after this offline request.
					WlanController.getOnlineHandler().removeCallbacksAndMessages(null);
				}
				if (WlanController.getOfflineHandler() != null) {
					// With no offline handler the request is silently dropped; the listener then
					// receives nothing.
					WlanController.getOfflineHandler().post(new OfflineTask(controller, params, listener));
				}
			} catch (Throwable t) {
			}
		} catch (Exception e) {
		    e.printStackTrace();
        }
	}

	/**
	 * Online operation. An online task is posted for the given AP.
	 *
	 * @param params
	 *            Parameters of online API.
	 */
	public static void online(final JSONObject params) {
		try {
			OnlineListener listener = new OnlineListener();
			WlanController controller = WlanController.getInstance();
			try {
				// make sure the worker threads are running
				if (WlanController.workers.size() < 3) {
					// Workers are started before posting, since the online handler may be null
					// until they run.
					WlanController.startWorkers();
				}
				if (WlanController.getOnlineHandler() != null) {
					WlanController.getOnlineHandler().post(new OnlineTask(controller, params, listener));
				}
			} catch (Throwable t) {
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static JSONArray queryApData(JSONObject params)  {
		// Stays null when the query throws, so callers must handle a null result as well as an
		// empty array.
		JSONArray array = null;
		try {
			array = ApDataQuery.query(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
}
