/*
 * Handles a push-notification tap broadcast. When an intent whose action contains the appid marker
 * arrives with an appId extra, it first broadcasts a click report carrying key "01", the app, task
 * and message ids and the current time. It then acts on the pushType extra: it launches this app,
 * opens a URL in a browser, starts a named exported activity of another package, or shows the
 * MessageAlert dialog with the message's texts. Any other pushType value only produces the report.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.business.TimeFormats;
import com.cmcc.aoe.constants.PushTypes;
import com.cmcc.aoe.util.Log;

import java.util.Date;

public class NotifyCationReceiver extends BroadcastReceiver{

	private String logTag = "NotifyCationReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Both checks run before the action test, so an intent without an appId extra is ignored
		// whatever its action.
		if(intent ==null || intent.getStringExtra("appId") ==null)
			return;
		
		String action = intent.getAction();
		// The test uses contains rather than equals, so any action that includes this substring
		// passes, such as one with an app-specific suffix.
		if(!TextUtils.isEmpty(action) && action .contains("com.leadtone.receiver.appid")) {
			
			int pushType = intent.getIntExtra("pushType", 0);
			
			String appId = intent.getStringExtra("appId");
			String taskId = intent.getStringExtra("taskId");
			String msgId = intent.getStringExtra("msgId");
			
			// The click time comes from the shared TimeFormats formatter, and the value extra is
			// only added when that result is non-null.
			String sDate = TimeFormats.dateFormat.format(new Date(System.currentTimeMillis()));
			Intent intentReport = new Intent("com.cmcc.aoe.business.report");
			intentReport.putExtra("key", "01");
			intentReport.putExtra("appId", appId);
			intentReport.putExtra("taskId", taskId);
			intentReport.putExtra("msgId", msgId);
			if(sDate!=null)intentReport.putExtra("value", sDate);
			context.sendBroadcast(intentReport);
	
			Log.showTestInfo(logTag, "type is:"+pushType+",msgid:"+msgId+",taskid:"+taskId);
			if (pushType == PushTypes.LAUNCH_APP) {
				
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				context.startActivity(launchIntent);
			
			} else if (pushType == PushTypes.OPEN_URL) {
				
				try {
					String url = intent.getStringExtra("url");
					// Any failure while parsing or starting the view is caught below and only
					// printed, so the report has already been sent even when nothing opens.
					Uri uri = Uri.parse(url);
					
					Intent vIntent = new Intent("android.intent.action.VIEW", uri);
					vIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(vIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} else if (pushType == PushTypes.OPEN_COMPONENT) {
				
				try {
					String classUrl = intent.getStringExtra("url");
					String packageName = intent.getStringExtra("package");
					
					// In this branch the url extra holds the activity class name, paired with the
					// target package from the package extra.
					ComponentName component = new ComponentName(packageName, classUrl);
					
					ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(component, 0);
					// Only activities that the target package exports are started; otherwise the
					// method returns after logging, and a missing activity throws into the catch
					// below.
					if (activityInfo == null || !activityInfo.exported) {
						Log.showTestInfo(logTag, "component not exported:" + component.flattenToShortString());
						return;
					}
					
					Intent compIntent = new Intent();  
					compIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					compIntent.setComponent(component);
					context.startActivity(compIntent); 
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (pushType == PushTypes.SHOW_DIALOG) {
				Intent aIntent = new Intent();
				// Combining MULTIPLE_TASK with NEW_TASK lets each dialog open in a new task rather
				// than reuse a running one.
				aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				aIntent.setClass(context, MessageAlert.class);
				aIntent.putExtra("url", intent.getStringExtra("url"));
				aIntent.putExtra("dialogTitle", intent.getStringExtra("dialogTitle"));
				aIntent.putExtra("dialogMsg", intent.getStringExtra("dialogMsg"));
				aIntent.putExtra("loadTitle", intent.getStringExtra("loadTitle"));
				aIntent.putExtra("leftButton", intent.getStringExtra("leftButton"));
				aIntent.putExtra("rightButton", intent.getStringExtra("rightButton"));
				aIntent.putExtra("taskId", taskId);
				aIntent.putExtra("msgId", msgId);
				aIntent.putExtra("appId", appId);
				context.startActivity(aIntent);
	
			}
		}
		
	}

}
