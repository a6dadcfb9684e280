/*
 * Cancels notifications by id through the system NotificationManager, which is looked up in the
 * constructor and again on cancel if the field is null. A Glide RequestManager is also bound to
 * the context when the helper is created.
 */
package com.chinamobile.cmccwifi.business;

import android.app.NotificationManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class NotificationHelper2 {
    @SuppressWarnings("unused")
    private final RequestManager glideRequestManager;
    private int lastNotificationId = 0;
    private NotificationManager notificationManager;
    /**
     * The context is kept so the notification manager can be looked up again later.
     */
    private Context context;

    public NotificationHelper2(Context context) {
    	this.context = context;
        glideRequestManager = Glide.with(context);
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public void cancelNotification(int id) {
		if (notificationManager != null) {
			// 删除指定id的通知
			notificationManager.cancel(id);
		} else {
			// The manager is looked up once more and kept in the field for later calls.
			notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		}
	}
}
