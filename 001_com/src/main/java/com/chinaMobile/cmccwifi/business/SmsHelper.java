/*
 * Sends an SMS and reacts to the send result for whichever screen asked, identified by a
 * class-name string. sendSms stores that name as the SMS page in the manager's state and registers
 * a new SmsReceiver for the "com.chinamobile.cmccwifi.SMS_STATE" broadcast. It then sends the text
 * with a PendingIntent that fires that broadcast. onSmsSent and onSmsFailed unregister the
 * receiver passed to them and show a toast for NavigationActivity. When the run state is online,
 * they also clear the SMS page and post message 1 with a result string to the handler for
 * ManagerSetActivity or EditPasswordActivity.
 */
package com.chinamobile.cmccwifi.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SmsSender;
import com.chinamobile.cmccwifi.utils.ToastUtil;

/**
 * 短信发送返回状态处理
 *
 */
public class SmsHelper {
    /**
     * The receiver passed in must currently be registered; Android throws IllegalArgumentException
     * when unregistering one that is not. A null receiver skips this step.
     */
    public static void onSmsSent(CMCCApplication context,SmsReceiver smsReceiver,Handler handler,String clazName){
        CMCCManager manager = context.getCmccManager();
        int runState = manager.getCmccState().getRunState();
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
        LogUtil2.logInfo("SMSHelper", "sendSmsSuccess");
        CmccWifiUtils.logMessage("sendSmsSuccess");
        if (clazName != null && clazName.equals("NavigationActivity")){
            ToastUtil.showLongOk(context, context.getString(R.string.send_sms_success));
        }
        // Outside the online state only logging and the NavigationActivity toast happen; the
        // handler gets no message.
        if (runState == ConstantDefine.stateOnline){
            if (clazName != null && clazName.equals("ManagerSetActivity")){
                manager.getCmccState().setSmsPage(null);
                // Message what is 1, and obj is the result text as a CharSequence, for the
                // screen's handler to show.
                handler.sendMessage(handler.obtainMessage(1, context
                        .getText(R.string.sms_send_success)));
            }else if (clazName != null && clazName.equals("EditPasswordActivity")){
                manager.getCmccState().setSmsPage(null);
                handler.sendMessage(handler.obtainMessage(1, context
                        .getText(R.string.send_edit_password_sms_ok)));
            }
        }
    }
    
    /**
     * Mirrors onSmsSent with the failure strings. sendSms also calls it from its catch block with
     * a null receiver, so nothing is unregistered on that path.
     */
    public static void onSmsFailed(CMCCApplication context,SmsReceiver smsReceiver,Handler handler,String clazName){
        CMCCManager manager = context.getCmccManager();
        int runState = manager.getCmccState().getRunState();

        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
        
        LogUtil2.logInfo("SMSHelper", "sendSmsFail");
        CmccWifiUtils.logMessage("sendSmsFail");
        if (clazName != null && clazName.equals("NavigationActivity")){
            ToastUtil.showLongOk(context, context
                    .getString(R.string.send_sms_fail));
        }
        if (runState == ConstantDefine.stateOnline){
            if (clazName != null && clazName.equals("ManagerSetActivity")){
                //发送失败
                manager.getCmccState().setSmsPage(null);
                handler.sendMessage(handler.obtainMessage(1, context
                        .getText(R.string.sms_send_fail)));
            }else if (clazName != null && clazName.equals("EditPasswordActivity")){
                //发送失败
                manager.getCmccState().setSmsPage(null);
                handler.sendMessage(handler.obtainMessage(1, context
                        .getText(R.string.send_edit_password_sms_fail)));
            }
        }
    }
    /**
     * 发送短信
     */
    public static void sendSms(String phone, String content, String clazName, CMCCApplication context,SmsReceiver smsReceiver, Handler handler) {
        // 使用内部广播接收短信发送成功还是失败的信息
        try {
        	
                // Assigning the new receiver to this parameter below changes only this method's
                // copy; the caller's variable still refers to the old object.
                if (smsReceiver != null) {
                    context.unregisterReceiver(smsReceiver);
                }
                
                CMCCManager manager = context.getCmccManager();
                // Set before the receiver is registered, so the page name is already in place when
                // the send-state broadcast arrives.
                manager.getCmccState().setSmsPage(clazName);
                smsReceiver = new SmsReceiver(manager, context,handler,clazName);

                IntentFilter receiverFilter = new IntentFilter();
                // Highest priority, so this receiver is first in line when the broadcast is
                // delivered in order.
                receiverFilter.setPriority(Integer.MAX_VALUE);
                receiverFilter.addAction("com.chinamobile.cmccwifi.SMS_STATE");
                context.registerReceiver(smsReceiver, receiverFilter);

                Intent intent = new Intent("com.chinamobile.cmccwifi.SMS_STATE");
                // The intent carries the same action the receiver filters on, so the send result
                // comes back through that receiver.
                PendingIntent sentPI = PendingIntent.getBroadcast(context,
                        0, intent,
                        0);

                LogUtil2.logInfo("SMSHelper", phone + ":" + content);
                CmccWifiUtils.logMessage("SMSHelper     " + phone + ":" + content);
                
                TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                
                // Dual-SIM devices send through SmsSender with the TelephonyManager. Single-SIM
                // devices above JELLY_BEAN_MR2 (API 18) use sendSmsDefault, and older ones call
                // SmsManager directly.
                boolean dualsim = DualSimHelper.detectDualSim(telManager);
                if (dualsim) {    	
                	LogUtil2.logError("SMSHelper", "双卡");
                	SmsSender smssender = SmsSender.getInstance();
                	smssender.sendSms(telManager, phone, null, content, sentPI, null);
                } else {
                	LogUtil2.logError("SMSHelper", "单卡");
                	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
                		SmsSender smssender = SmsSender.getInstance();
                		smssender.sendSmsDefault(phone, null, content, sentPI, null);
                	} else {
                		SmsManager smsManager = SmsManager.getDefault();
                        // No delivery intent is given, so only the sent status is reported back.
                        smsManager.sendTextMessage(phone, null, content,
                                sentPI, null);
                	}
                }
            
        } catch (Exception e) {
            LogUtil2.logError("SMSHelper", "sendSms exception: " + e.getMessage());
            // Any exception in the steps above is reported as a send failure to the same screen.
            onSmsFailed(context, null, handler, clazName);
        }
    }

}
