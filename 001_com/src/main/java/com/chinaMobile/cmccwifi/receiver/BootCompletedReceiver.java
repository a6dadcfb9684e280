/*
 * Starts the same three services, CMCCService, FirstService and SecondService, when the device
 * finishes booting, when the user unlocks the screen, or when the Wi-Fi network state changes. Any
 * other action is ignored. The startService calls are repeated in each branch, so adding or
 * removing a service means editing all three.
 */
package com.chinamobile.cmccwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.manager.CMCCService;
import com.chinamobile.cmccwifi.service.FirstService;
import com.chinamobile.cmccwifi.service.SecondService;
import com.chinamobile.cmccwifi.utils.RunLogCat;

/**
 * 自定义开机启动广播接收器(开机、解屏、wifi变化时启动服务)
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	public static int startMode=1;
	/**
	 * These public action names are available to other code; onReceive itself compares only
	 * against platform action constants.
	 */
	public static  String bootCompletedAction = "boot_completed";
	public static  String screenStateAction = "screen_state";
	public static  String unlockStateAction = "unlock_state";
	public static  String serviceRestartAction = "service_restart";
	public static int  restartCount=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
			// 这里不能做太耗时的操作，否则会阻塞
			RunLogCat.e("BootCompletedReceiver", "开机启动服务");
			// Calling startService on a service that is already running does not create a second
			// instance; it delivers the intent to its onStartCommand again.
			context.startService(new Intent(context,CMCCService.class));
			context.startService(new Intent(context,FirstService.class));
			context.startService(new Intent(context,SecondService.class));
		}else if(Intent.ACTION_USER_PRESENT.equals(action)){
			RunLogCat.e("BootCompletedReceiver", "解屏启动服务");
			context.startService(new Intent(context,CMCCService.class));
			context.startService(new Intent(context,FirstService.class));
			context.startService(new Intent(context,SecondService.class));
		}else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
			RunLogCat.e("BootCompletedReceiver", "wifi变化启动服务");
			context.startService(new Intent(context,CMCCService.class));
			context.startService(new Intent(context,FirstService.class));
			context.startService(new Intent(context,SecondService.class));
		}
	}
}
