/*
 * Handles two broadcast actions. The wake-up action makes the shared heartbeat client send a
 * heartbeat, if a client exists. The no-card sleep action checks the shared session state. If the
 * gateway data connection is not open, it resets that state from current network availability and
 * broadcasts the sleep-closed action.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.ds.ConnectionState;
import com.cmcc.aoe.ds.ConnectionStateHolder;
import com.cmcc.aoe.network.heartbeat.HeartbeatClient;
import com.cmcc.aoe.util.Log;
import com.cmcc.aoe.util.NetworkUtil2;

public class WakeUpSysReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The appid is read under the same key as the action string and is used only for logging.
		String appId = intent.getStringExtra("com.leadtone.aoe.prod.wakeupsys");
		String action = intent.getAction();
		
		Log.showTestInfo("WakeUpSysReceiver", "onReceive action :"+action+",appid:"+appId);
		if("com.leadtone.aoe.prod.wakeupsys".equals(action)) {
			HeartbeatClient instance = HeartbeatClient.instance;
			// When no heartbeat client exists, the broadcast is ignored.
			if (instance != null) {
				Log.showTestInfo("WakeUpSysReceiver", "onReceive send heart");
				instance.sendHeartbeat();
			}
		} else if("com.leadtone.aoe.nocard.sleep".equals(action)) {
			
			Log.showTestInfo("WakeUpSysReceiver", "onReceive nocard sleep");
			//aoi是否已经建立连接
			ConnectionState cs = ConnectionStateHolder.store.getSession().getState();
		
			// An open gateway data connection is left as it is, and no closed broadcast is sent.
			if(cs!=ConnectionState.AOI_GW_DATA_CONNECTION_OPEN) {
				
				if(NetworkUtil2.isNetworkAvailable(context)) {
					ConnectionStateHolder.store.setState(ConnectionState.NETWORK_AVAILABLE);
				}else {
					ConnectionStateHolder.store.setState(ConnectionState.NETWORK_NOT_AVAILABLE);
				}
				
				Intent in = new Intent("com.leadtone.aoe.nocard.sleep.closed");
				context.sendBroadcast(in);			
				
			}
			
		}
	}
}
