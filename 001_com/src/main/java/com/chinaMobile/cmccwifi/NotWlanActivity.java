/*
 * Shows a full-height dialog with yes and no buttons and a do-not-notify checkbox, its layout
 * chosen by Android version; the dialog is the activity's only visible content. While the activity
 * is in the foreground a receiver for Wi-Fi scan results stays registered and a refresh message is
 * posted to refreshHandler. receiverRegistered keeps register and unregister paired across onPause
 * and onResume.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chinamobile.cmccwifi.utils.AppUtils;

public class NotWlanActivity extends Activity {
	
	private final int refreshMessageWhat = 16;
	private Handler refreshHandler = new RefreshHandler(this);
	WifiManager wifiManager;
	Dialog dialog;
	BroadcastReceiver scanReceiver = new ScanResultReceiver(this);
	boolean receiverRegistered;
	boolean paused;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before the activity's window gets content; this activity never sets
		// its own content view and shows its UI in the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		showNotWlanDialog();
	}
	
	private void showNotWlanDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView;
		// AppUtils.isAndroid4 picks between two dialog layouts, and both must define every view id
		// looked up below.
		if(AppUtils.isAndroid4()) {
			dialogView = inflater.inflate(R.layout.not_wlan_dialog4, null);
		}
		else {
			dialogView = inflater.inflate(R.layout.not_wlan_dialog, null);
		}
		
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.alert_title);
		Button buttonLeft = (Button) dialogView.findViewById(R.id.button1);
		Button buttonRight = (Button) dialogView.findViewById(R.id.button2);
		TextView textView = (TextView) dialogView.findViewById(R.id.tip_text);
		CheckBox notNotifyBox = (CheckBox) dialogView.findViewById(R.id.checkbox_not_notify);
		tvTitle.setText(R.string.find_wlan);
		textView.setText(R.string.not_wlan);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		buttonLeft.setText(R.string.yes);
		buttonRight.setText(R.string.no);
		notNotifyBox.setChecked(false);
		
		notNotifyBox.setOnCheckedChangeListener(new NoNotifyCheckListener(NotWlanActivity.this));
		
		buttonLeft.setOnClickListener(new YesClickListener(this));
		buttonRight.setOnClickListener(new NoClickListener(this));
		//创建一个dialog
		dialog = new Dialog(NotWlanActivity.this, R.style.FullHeightDialog);
		
		// 加载页面布局
		dialog.setContentView(dialogView);
		// 取消对话框时的处理
		dialog.setOnCancelListener(new DialogCancelListener(this));
		dialog.show();
		
		// Registered here on creation; the onResume that follows sees receiverRegistered true and
		// does not register again, but still posts its own refresh two seconds later, so a first
		// start sends the refresh message twice.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(scanReceiver, filter);
		receiverRegistered = true;
		Message refreshMessage = refreshHandler.obtainMessage(refreshMessageWhat);
		refreshHandler.sendMessage(refreshMessage); //发送wifi刷新信息
	}
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		Log.i("NotWlanActivity", "onPause()");
		// The flag stops a second unregister across repeated pauses, since unregistering a
		// receiver that is not registered throws.
		if(receiverRegistered) {
			try {
				unregisterReceiver(scanReceiver);
				receiverRegistered = false;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		Log.i("NotWlanActivity", "onResume()");
		// onResume re-registers the receiver if it was unregistered while paused.
		if(!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(scanReceiver, filter);
			receiverRegistered = true;
		}
		
		Message refreshMessage = refreshHandler.obtainMessage(refreshMessageWhat);
		// Posted with a 2000 ms delay each time the activity resumes, after the receiver is back
		// in place.
		refreshHandler.sendMessageDelayed(refreshMessage, 2000L);
	}
}
