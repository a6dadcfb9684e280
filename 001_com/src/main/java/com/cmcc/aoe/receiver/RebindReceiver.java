/*
 * Forwards each received broadcast to BindAoeService by starting it with an intent that carries
 * the broadcast's extras.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.util.Log;

public class RebindReceiver extends BroadcastReceiver {

	private final String logTag = "RebindReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(logTag, "onReveive...to start BindAoeService");
		try {
			Intent i = new Intent(context, BindAoeService.class);
			if (intent.hasExtra("REBIND")) {
				Log.d(logTag, "start BindAoeService rebind");
				i.putExtra("REBIND", "REBIND");
			}
			// The broadcast's extras are copied after REBIND is set, so an incoming REBIND value
			// replaces the one set above.
			i.putExtras(intent);
			context.startService(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
