package com.iflytek.mmp.core.componentsManager;

import android.content.Context;

/**
 * A native service that page scripts call through the BrowserCore bridge by its registered name:
 * init once with the context and the ComponentsManager, then exec(action, jsonArgs) per call.
 */
public interface Components {

	void init(Context context, Object componentsManager);

	/**
	 * args is JSON text. WebPageAnimation reads it as an array.
	 */
	ComponentsResult exec(String action, String args);

	void onDestroy();
}
