package com.lorleza.lib.notification.core;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the notifications the SDK has shown. The SDK's notification engine is not part of this
 * build, so the list stays empty and update has nothing to refresh.
 */
public class NotificationCenter {

	private static NotificationCenter instance;

	/**
	 * A plain ArrayList that is public and mutable, so callers on several threads must lock it
	 * themselves.
	 */
	public final List<Notification> notifications = new ArrayList<Notification>();

	private NotificationCenter() {
	}

	/**
	 * Created on the first call; synchronized so that parallel first calls get one instance.
	 */
	public static synchronized NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public void update() {
	}
}
