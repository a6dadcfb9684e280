/*
 * Receives broadcast intents and routes them by action to the shared NotificationCenter instance:
 * click and dismiss actions each call its update method, while the update action reads an id and a
 * title from the intent extras and walks the center's notification list.
 */
package com.lorleza.lib.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleza.lib.common.NotificationActions;
import com.lorleza.lib.notification.core.NotificationCenter;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Without both an intent and a context there is nothing to dispatch, so the broadcast is
        // ignored.
        if (intent == null || context == null) {
            return;
        }

        // An action that matches none of the three constants falls through every branch with no
        // effect.
        if (intent.getAction().equals(NotificationActions.ACTION_CLICK)) {
            NotificationCenter center = NotificationCenter.getInstance();
            String tag = NotificationActions.TAG_CLICK;
            center.update();
        } else if (intent.getAction().equals(NotificationActions.ACTION_DISMISS)) {
            NotificationCenter center = NotificationCenter.getInstance();
            String tag = NotificationActions.TAG_DISMISS;
            center.update();
        } else if (intent.getAction().equals(NotificationActions.ACTION_UPDATE)) {
            // When the intent carries no id extra, the id defaults to 0.
            int id = intent.getIntExtra(NotificationActions.EXTRA_ID, 0);
            String text = intent.getStringExtra(NotificationActions.EXTRA_TITLE);
            NotificationCenter center = NotificationCenter.getInstance();
            // The size is read once before the loop, so the loop bound stays fixed while it runs.
            int size = center.notifications.size();
            for (int i = 0; i < size; i++) {
                center.notifications.get(i);
            }
        }
    }
}
