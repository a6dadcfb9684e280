package com.lorleza.lib.common;

/**
 * Broadcast actions, extras and tags of the SDK's notifications.
 */
public final class NotificationActions {

	/**
	 * Senders and receivers must use these exact strings, since changing one breaks the match with
	 * registered filters.
	 */
	public static final String ACTION_CLICK = "com.lorleza.lib.notification.ACTION_CLICK";
	public static final String ACTION_DISMISS = "com.lorleza.lib.notification.ACTION_DISMISS";
	public static final String ACTION_UPDATE = "com.lorleza.lib.notification.ACTION_UPDATE";

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";

	public static final String TAG_CLICK = "click";
	public static final String TAG_DISMISS = "dismiss";

	private NotificationActions() {
	}
}
