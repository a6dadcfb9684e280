/*
 * Reports the outcome of a sent SMS. On the SMS_STATE action it reads the broadcast result code
 * and hands this receiver to CMCCManager's success or failure method, together with the
 * application, handler and destination that were given to the constructor. Other actions are
 * logged and ignored.
 */
package com.chinamobile.cmccwifi.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.DebugLog;
import com.chinamobile.cmccwifi.utils.RunLogCat;

public class SmsReceiver extends BroadcastReceiver {
	private CMCCManager cmccManager;
	private Handler handler;
	private CMCCApplication application;
	private String destination;

	public SmsReceiver(CMCCManager cmccManager, CMCCApplication application,
			Handler handler, String destination) {
		this.cmccManager = cmccManager;
		this.application = application;
		this.handler = handler;
		this.destination = destination;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		RunLogCat.d("SmsReceiver",action);
		if ("com.chinamobile.cmccwifi.SMS_STATE".equals(action)) {
			// The result code is set by whoever completed the broadcast. Only RESULT_OK counts as
			// success; every other code goes to the failure path.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				RunLogCat.e("SmsReceiver","Message sent successfully");
				DebugLog.log("Message sent successfully");
				 // This exact instance is passed along with the constructor values, so the manager
				 // receives the same receiver object that got the result.
				 cmccManager.sendSmsSuccess(application, SmsReceiver.this,
				 handler, destination);
				break;
			default:
				RunLogCat.e("SmsReceiver","SMS failure");
				DebugLog.log("SMS failure");
				// Failure gets the same four arguments as success, so the manager can act on the
				// same destination either way.
				cmccManager.sendSmsFail(application, SmsReceiver.this, handler,
						destination);
				break;
			}
		}
	}

}
