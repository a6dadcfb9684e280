package com.iflytek.mmp.core.componentsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a component call, handed back to the page as {code: .., message: ..}. The message may
 * be a string, a boolean, a number or a JSON object.
 */
public class ComponentsResult {

	private String code;
	private Object message;

	/**
	 * Success with an empty message.
	 */
	public ComponentsResult() {
		this("OK", "");
	}

	public ComponentsResult(String code, Object message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public Object getMessage() {
		return message;
	}

	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			// A null message is sent as "", so the page always finds the key.
			json.put("message", message == null ? "" : message);
		} catch (JSONException e) {
			// put throws for a non-finite number such as NaN. The page then gets this fixed text.
			return "{code:'Error',message:''}";
		}
		return json.toString();
	}
}
