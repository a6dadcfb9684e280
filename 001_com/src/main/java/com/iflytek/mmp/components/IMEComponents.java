/*
 * Handles the "startActiviy" action by launching an activity built from a JSON array argument. The
 * intent action comes from the first element and the "extra_ime" string extra from the second.
 * Other actions, and successful launches, return an empty ComponentsResult.
 */
package com.iflytek.mmp.components;

import android.content.Intent;
import android.util.Log;

import com.iflytek.mmp.core.componentsManager.BaseComponents;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import org.json.JSONArray;

import com.iflytek.common.log.DebugLog;

public class IMEComponents extends BaseComponents {

	private static final String TAG = "IMEComponents";

	@Override
	public ComponentsResult exec(String action, String args) {
		Log.d(TAG, "exec start, aciton is " + action + " ,args is "
				+ args);

		if ("startActiviy".equals(action)) {

			try {

				// Needs at least two elements, e.g. ["some.ACTION","x"]; fewer elements, or no
				// activity for the action, lead to the Error result.
				String intent_action = new JSONArray(args).getString(0);
				String extra_ime = new JSONArray(args).getString(1);

				Intent intent = new Intent(intent_action);

				intent.putExtra("extra_ime", extra_ime);

				context.startActivity(intent);
			} catch (Exception ex) {
				DebugLog.d(TAG, "startActiviy error", ex);
				return new ComponentsResult("Error", "");
			}
		}

		return new ComponentsResult();
	}
}
