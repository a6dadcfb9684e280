/*
 * Relays every broadcast it receives as a new broadcast with a fixed custom action, copying no
 * extras from the incoming intent.
 */
package com.chinamobile.cmccwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * 免费wifi的到时提示广播
 */
public class FreeBroadcast extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mintent=new Intent();
        mintent.setAction("score_cmcc_free_login_out_time_action");
        context.sendBroadcast(mintent);
    }


}
