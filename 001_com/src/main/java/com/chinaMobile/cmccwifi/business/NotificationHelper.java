/*
 * Posts and cancels the app's status-bar notifications. postNotificationSwapIcons and
 * postNotification use the small-icon drawable id as the notification id. This makes
 * status_bar_switch_apps_wifi_problem, status_bar_switch_apps_wifi_on and safety_small_icon three
 * slots, and posting into one slot first cancels the slots it conflicts with. The show* and
 * handleCMCCNotify* methods build a PendingIntent that opens WelcomeActivity, then choose which
 * slot to fill or clear. postNotificationToId, showDownloadProgressNotification and
 * showNotificationWithIntent post under an id the caller supplies instead.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.InputStream;

//所有通知操作都是针对每一个通知栏的操作
public class NotificationHelper{
	
	/**
	 * 发送带有图标的通知
	 * @param ctx
	 * @param bigRId big icon
	 * @param smallRId small icon
	 * @param barText
	 */
	public static void showNotificationWithIcons(Context ctx, int bigRId,int smallRId, String barText){
		// CLEAR_TOP together with SINGLE_TOP brings an existing WelcomeActivity to the front
		// instead of stacking a new copy on top of it.
		Intent intent = new Intent(ctx,WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 mean that every method here that wraps this same
		// WelcomeActivity intent gets back the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		// barText fills both the text and the title. Flag 0 adds no extra notification flags.
		postNotificationSwapIcons(ctx, barText, barText, contentIntent, bigRId, smallRId,
				0, true,false);
		NotificationHelper.cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_problem);
	}
	
	/**
	 * When on is true this fills the safety slot. Otherwise it fills the wifi_on slot with a fixed
	 * title. Either way postNotificationSwapIcons clears the other two slots, and then the entry
	 * under id 2 is cancelled.
	 */
	public static void showSafetyNotification(Context ctx, String ticker, String title, boolean on){
		Intent intent = new Intent(ctx,WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		if(on){
			postNotificationSwapIcons(ctx, ticker, title, contentIntent, R.drawable.safety_big_icon, 
					R.drawable.safety_small_icon, 0, true, false);
		}else{
			// FLAG_ONGOING_EVENT | FLAG_NO_CLEAR keeps this entry through the clear-all action
			// until something cancels its id.
			postNotificationSwapIcons(ctx, ticker, ctx.getString(R.string.normal_cmccs_title), contentIntent, R.drawable.status_bar_switch_apps_wifi_on_big, 
					R.drawable.status_bar_switch_apps_wifi_on, Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR, true, false);
		}
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}
	
	/**
	 * Unlike showSafetyNotification, this posts through postNotification. Turning safety on
	 * therefore removes only the wifi_on entry and leaves any problem entry showing. When on is
	 * false it only cancels the safety slot.
	 */
	public static void showSafetyAlert(Context ctx, String ticker, String title, boolean on){
		Intent intent = new Intent(ctx,WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		if(on){
			postNotification(ctx, ticker, title, contentIntent, R.drawable.safety_big_icon, 
					R.drawable.safety_small_icon, 0, true, false);
		}else{
			cancelNotification(ctx, R.drawable.safety_small_icon);
		}
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
        
	}
	
	/**
	 * Cancels the notification with the given id. Any exception, including a null service, is
	 * caught and ignored. Cancelling an id that was never posted does nothing.
	 */
	public static void cancelNotification(Context context, int id) {
		try {
			
			NotificationManager nm = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.cancel(id);
		} catch (Exception ex) {
		}
	}
	
	
	
	/**
	 * 发送通知，先取消与smallIcon互斥的通知，以smallIcon作为通知id
	 * @param statusBarText 通知的文本内容
	 * @param title NotificationBar的标题
	 * @param intent PendingIntent
	 * @param largeIcon big icon
	 * @param smallIcon small icon
	 * @param flag Notification.FLAG_ suggesting how the user should deal with this notification
	 */
	public static int postNotificationSwapIcons(Context context, CharSequence statusBarText ,CharSequence title ,PendingIntent intent,
			int largeIcon, int smallIcon, int flag, boolean swapIcons, boolean alertAnyway){
		
		// Stays 0, meaning no timestamp, except for the problem slot, which is stamped with the
		// current time.
		long when = 0;
		try{		
			// Keeps the three slots mutually exclusive. For example, posting wifi_on cancels
			// problem and safety, so after a successful call wifi_on is the only one of the three
			// left.
			if (smallIcon ==  R.drawable.status_bar_switch_apps_wifi_problem) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
				cancelNotification(context, R.drawable.safety_small_icon);
				when = System.currentTimeMillis();
			} else if (smallIcon ==  R.drawable.status_bar_switch_apps_wifi_on) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
				cancelNotification(context, R.drawable.safety_small_icon);
			} else if (smallIcon ==  R.drawable.safety_small_icon) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
			}
			
			// largeIcon is opened as a raw resource and decoded into the bitmap shown beside the
			// text. The stream is closed before the notification is built.
			InputStream   is = context.getResources().openRawResource(largeIcon);
			Bitmap   bmp   =  BitmapFactory.decodeStream(is); 
			is.close();
			Notification notification = new NotificationCompat.Builder(context)
				.setWhen(when)    
				.setSmallIcon(smallIcon)
				.setLargeIcon(bmp)
				.setContentTitle(title)
				.setContentText(statusBarText)
				.setContentIntent(intent)
				.build();
			// The flag is OR-ed in after build so the builder's own flags are kept. For example,
			// passing FLAG_ONGOING_EVENT|FLAG_NO_CLEAR makes the entry persistent.
			notification.flags |= flag;

			NotificationManager notManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 以smallIcon作为通知id
			notManager.notify(smallIcon,notification);
		}catch(Exception e){}
		// Returns smallIcon, the id the entry was posted under, even when an exception above
		// stopped the post. Pass it to cancelNotification to remove the entry.
		return smallIcon;
	}

   
   /**
    * 发送通知，先取消与smallIcon互斥的通知，以notificationId作为通知id
    * @param statusBarText
    * @param title
    * @param intent
    * @param largeIcon
    * @param smallIcon
    * @param flag
    * @param notificationId NotificationId
    * @return smallIcon
    */
   public static int postNotificationToId(Context context, CharSequence statusBarText ,CharSequence title ,PendingIntent intent,
		   int largeIcon, int smallIcon, int flag, boolean swapIcons, boolean alertAnyway,int notificationId) { 
	   // Cancels slots and builds the notification the same way as postNotificationSwapIcons, but
	   // posts under notificationId. The returned smallIcon is therefore not the entry's id;
	   // cancel it with notificationId. Failures are logged rather than silently dropped.
	   long when = 0;
	   try {

		   if (smallIcon == R.drawable.status_bar_switch_apps_wifi_problem) {
			   cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
			   cancelNotification(context, R.drawable.safety_small_icon);
			   when = System.currentTimeMillis();
		   } else if (smallIcon == R.drawable.status_bar_switch_apps_wifi_on) {
			   cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
			   cancelNotification(context, R.drawable.safety_small_icon);
		   } else if (smallIcon == R.drawable.safety_small_icon) {
			   cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
			   cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
		   }
		   InputStream is = context.getResources().openRawResource(largeIcon);
		   Bitmap bmp = BitmapFactory.decodeStream(is);
		   is.close();
		   Notification notification = new NotificationCompat.Builder(context)
		   .setWhen(when)
		   .setSmallIcon(smallIcon)
		   .setLargeIcon(bmp)
		   .setContentTitle(title)
		   .setContentText(statusBarText)
		   .setContentIntent(intent)
		   .build();
		   notification.flags |= flag;

		   NotificationManager notManager = (NotificationManager) context
		   .getSystemService(Context.NOTIFICATION_SERVICE);
		   notManager.notify(notificationId, notification);
	   } catch (Exception e) {
		   CmccWifiUtils.logMessage(e.getMessage());
	   }
	   return smallIcon;
   }
	
	/**
	 * 发送通知，以smallIcon作为通知id；smallIcon为safety_small_icon时只取消wifi_on的通知
	 * @param statusBarText 通知的文本内容
	 * @param title NotificationBar的标题
	 * @param intent PendingIntent
	 * @param largeIcon big icon
	 * @param smallIcon small icon
	 * @param flag Notification.FLAG_ suggesting how the user should deal with this notification
	 */
	public static int postNotification(Context context, CharSequence statusBarText ,CharSequence title ,PendingIntent intent,
			int largeIcon, int smallIcon, int flag, boolean swapIcons, boolean alertAnyway){
		
		// Differs from postNotificationSwapIcons only for the safety slot. That slot gets a
		// timestamp and cancels only wifi_on, so an existing problem entry stays in place.
		long when = 0;
		try{		
			if (smallIcon ==  R.drawable.status_bar_switch_apps_wifi_problem) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
				cancelNotification(context, R.drawable.safety_small_icon);
				when = System.currentTimeMillis();
			} else if (smallIcon ==  R.drawable.status_bar_switch_apps_wifi_on) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
				cancelNotification(context, R.drawable.safety_small_icon);
			} else if (smallIcon ==  R.drawable.safety_small_icon) {
				cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
				when = System.currentTimeMillis();
			}
			
			InputStream   is = context.getResources().openRawResource(largeIcon);
			Bitmap   bmp   =  BitmapFactory.decodeStream(is); 
			is.close();
			Notification notification = new NotificationCompat.Builder(context)
				.setWhen(when)    
				.setSmallIcon(smallIcon)
				.setLargeIcon(bmp)
				.setContentTitle(title)
				.setContentText(statusBarText)
				.setContentIntent(intent)
				.build();
			notification.flags |= flag;

			NotificationManager notManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 以smallIcon作为通知id
			notManager.notify(smallIcon,notification);
		}catch(Exception e){}
		return smallIcon;
	}
	

	
	/**
	 * Decides from the CMCC connection state whether to clear or show the problem notification.
	 * The clear branch needs all three conditions: isCmccWifiConnected is true, type is 11, 21,
	 * 31, 41 or 51, and isConnectCMCC is true. For example, type 11 while connected but with
	 * isConnectCMCC false takes the posting branch.
	 */
	public static void handleCMCCNotifyHtml(Context ctx, String title,String content,int type,boolean isConnectCMCC,CMCCManager manager){
	
		if(CmccWifiUtils.isCmccWifiConnected(ctx)&&(type==11 || type == 51 || type == 41||type == 21 || type == 31)&&isConnectCMCC){
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--1,");
			cancelNotification(ctx,R.drawable.status_bar_switch_apps_wifi_problem);
			// With a null manager only the problem slot is cleared. Otherwise the slot that does
			// not match the real-time protection setting is cleared: protection off removes
			// safety, protection on removes wifi_on.
			if(manager!=null){
    			if(!manager.getMperferce().is_realtime_protection_on){
    				cancelNotification(ctx, R.drawable.safety_small_icon);
    			}else{
    				cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
    			}			
    		}
		}else{
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--2,");
			// Both other slots are cancelled before posting. postNotificationSwapIcons also
			// cancels them when posting the problem icon.
			cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
			cancelNotification(ctx, R.drawable.safety_small_icon);
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--3,");
			Intent intent=new Intent(ctx,WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent=PendingIntent.getActivity(ctx, 0,intent , 0);
			// Both strings are parsed as HTML. The parsed title is passed as the status-bar text
			// and the parsed content as the notification title.
			postNotificationSwapIcons(ctx,Html.fromHtml(title),Html.fromHtml(content),contentIntent,
					R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem,0, true,true);
		
		}

	}
	
	/**
	 * Takes the same branches and posts the same notification as handleCMCCNotifyHtml, alertAnyway
	 * included. It leaves out one log line.
	 */
	public static void handleCMCCNotifyHtmlQuiet(Context ctx, String title,String content,int type,boolean isConnectCMCC,CMCCManager manager){
		
		if(CmccWifiUtils.isCmccWifiConnected(ctx)&&(type==11 || type == 51 || type == 41||type == 21 || type == 31)&&isConnectCMCC){
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--1,");
			cancelNotification(ctx,R.drawable.status_bar_switch_apps_wifi_problem);
			if(manager!=null){
				if(!manager.getMperferce().is_realtime_protection_on){
					cancelNotification(ctx, R.drawable.safety_small_icon);
				}else{
					cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
				}			
			}
		}else{
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--2,");
			cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
			cancelNotification(ctx, R.drawable.safety_small_icon);
			Intent intent=new Intent(ctx,WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent=PendingIntent.getActivity(ctx, 0,intent , 0);
			postNotificationSwapIcons(ctx,Html.fromHtml(title),Html.fromHtml(content),contentIntent,
					R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem,0, true,true);
		}
	}
	
	/**
	 * Makes the same decision as handleCMCCNotifyHtml. Here the title is a string resource id, and
	 * the text is always the notify_find_cmcc_desp string.
	 */
	public static void handleCMCCNotify(Context ctx, int title,int type,boolean isConnectCMCC,CMCCManager manager){
		
		if(CmccWifiUtils.isCmccWifiConnected(ctx)&&(type==11 || type == 51 || type == 41||type == 21 || type == 31)&&isConnectCMCC){
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--1,");
			cancelNotification(ctx,R.drawable.status_bar_switch_apps_wifi_problem);
			if(manager!=null){
				if(!manager.getMperferce().is_realtime_protection_on){
					cancelNotification(ctx, R.drawable.safety_small_icon);
				}else{
					cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
				}			
			}
		}else{
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--2,");
			cancelNotification(ctx, R.drawable.status_bar_switch_apps_wifi_on);
			cancelNotification(ctx, R.drawable.safety_small_icon);
			LogUtil2.logInfo("NotificationHelper", "handleCMCCNotify--3,");
			Intent intent=new Intent(ctx,WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent=PendingIntent.getActivity(ctx, 0,intent , 0);
			NotificationHelper.postNotificationSwapIcons(ctx,ctx.getText(title),ctx.getText( R.string.notify_find_cmcc_desp),contentIntent,
					R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem,0, true,true);
		}

	}
	
	
	/**
	 * 显示下载APK状态的通知拦对象
	 * @param ctx
	 * @param percent 显示的进度
	 * @param appModule 下载的APK对象
	 * @param reqId 通知id
	 */
	public static void showDownloadProgressNotification(Context ctx,long percent, RecommendAppInfoModule appModule, Bitmap bitmap,int reqId, long when) {
		// Posts or updates an ongoing download entry under reqId. Calling again with the same
		// reqId and a new percent replaces the entry in place.
		NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.chinamobile.cmccwifi.AppCancelDownload");
		intent.putExtra("req_id", reqId);
		CmccWifiUtils.logMessage("推荐应用下载:更新通知栏reqId="+reqId);
		// Using reqId as the request code gives each download its own broadcast PendingIntent.
		// With a shared code, intents that differ only in the req_id extra would resolve to one
		// PendingIntent, and every cancel button would carry the first extra.
		PendingIntent pendingintent = PendingIntent.getBroadcast(ctx, reqId, intent, 0);
		
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_view);
		contentView.setTextViewText(R.id.title, appModule.getAppName());
		// percent is shown as given, with no range check. For example, 42 is shown as "已经下载 42%".
		contentView.setTextViewText(R.id.description, "已经下载 "+percent+"%");
		contentView.setBitmap(R.id.icon, "setImageBitmap", bitmap);
		contentView.setOnClickPendingIntent(R.id.cancel, pendingintent);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		
		Notification notification = new NotificationCompat.Builder(ctx)
			.setTicker(ctx.getString(R.string.recommend_app_downloading))
			.setContentTitle(ctx.getString(R.string.recommend_app_download_title))
			.setContentText(ctx.getString(R.string.recommend_app_downloading))
			.setSmallIcon(R.drawable.status_bar_switch_apps_wifi_on)
			.setWhen(when)
			.setContentIntent(contentIntent)
			.setContent(contentView)
			.build();
   
		// Ongoing, so the user cannot swipe away a running download. It stays until the reqId
		// entry is cancelled.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNM.notify(reqId, notification);
	}

	/**
	 * 发送通知包括所有参数
	 * @param ctx
	 * @param notificationId 通知的id
	 * @param largeResource big icon
	 * @param smallResource small icon
	 * @param title 通知栏标题
	 * @param content 通知栏描述
	 * @param when 通知时间
	 * @param autoDiss true: 不设置FLAG_NO_CLEAR
	 * @param intent 点击事件，若为null，表示不包含点击事件
	 */
	public static void showNotificationWithIntent(Context ctx, int notificationId,
			int largeResource, int smallResource,String title,
			String content, long when, boolean autoDiss, PendingIntent intent) {
		// The large icon is decoded from a raw resource stream, as in the post* methods.
		InputStream is = ctx.getResources().openRawResource(largeResource);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setLargeIcon(bmp)
			.setSmallIcon(smallResource)
			.setWhen(when)
			.setContentTitle(title)
			.setContentText(content);
		// A null intent leaves the notification with no tap action.
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		
		Notification notification = builder.build();
		// When autoDiss is false, FLAG_NO_CLEAR is added so the entry survives clear-all. When it
		// is true, the builder's flags are left unchanged.
		if (!autoDiss) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		NotificationManager mNM = (NotificationManager) ctx
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNM.notify(notificationId, notification);
	}
}
