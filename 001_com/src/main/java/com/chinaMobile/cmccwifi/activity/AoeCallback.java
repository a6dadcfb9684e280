/*
 * Implements the AoiCallback hooks. Only onNotifyData has an effect, reporting an immediate resume
 * and pause to MobclickAgent; the other hooks ignore their input.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;

import com.cmcc.aoe.sdk.AoiCallback;
import com.umeng.analytics.MobclickAgent;

public class AoeCallback extends AoiCallback {
    private Context mContext;
    @Override
    public void setContext(Context context) {
    	mContext = context;
    }
    @Override
    public void onInit(int what, String obj) {
     
    }
    @Override
    public void onPostData(int what, byte[] data) {

    }
    @Override
    public void onNotifyData(int what, byte[] data) {
    	// Uses mContext, so setContext has to run before any notification arrives.
    	MobclickAgent.onResume(mContext);
		MobclickAgent.onPause(mContext);
	}
	@Override
	public void onUnregister(int what) {
		
	}

	@Override
	public void onState(int what) {
		
	}
}
