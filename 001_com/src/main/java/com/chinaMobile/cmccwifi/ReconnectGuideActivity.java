/*
 * Guides the user to turn on automatic reconnection. Tapping open stores is_keep_login as true
 * through the application's updatePerferce, while skip and the back key store nothing; each of the
 * three paths logs its own analytics event via uMengEventUpload and then finishes.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.util.HashMap;

public class ReconnectGuideActivity extends BaseActivity implements OnClickListener{

	private ImageView openReconnect;
	private ImageView skipReconnect;
	private CMCCManager mCMCCManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reconnect_guide);

		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
		openReconnect = (ImageView) findViewById(R.id.open_reconnect);
		skipReconnect = (ImageView) findViewById(R.id.skip_reconnect);

		openReconnect.setOnClickListener(this);
		skipReconnect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.open_reconnect:
				// Single-entry update list that switches the is_keep_login preference on.
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("is_keep_login");
				prefKeyValue.setValue(true);
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)getApplication()).updatePerferce(updateMap);

				uMengEventUpload("open_reconnect","开启断线重连");
				finish();
				break;
			case R.id.skip_reconnect:

				uMengEventUpload("skip_reconnect","点击跳过");
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press (no key repeat) is handled and consumed; other keys fall
		// through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			uMengEventUpload("back_button","点击物理返回按钮");
			finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Wraps the message in a one-entry map keyed by the event name and forwards both to
	 * CMCCManager.mobclickAgentOnEvent.
	 */
	public void uMengEventUpload(String evtName,String msg){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(evtName,msg);
		mCMCCManager.mobclickAgentOnEvent(this,evtName,map);
	}

}
