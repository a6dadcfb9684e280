/*
 * Binds a phone-number field and a "get code" link inside a layout supplied by the caller, and
 * requests a free-login verification code for one SSID. The phone field is pre-filled from saved
 * input and saved again when it loses focus. Clicking the link checks the number and the connected
 * access point, then calls the password helper on a background thread and reports the result on
 * the UI thread. A shared static handler, counter and link drive a 15-second re-request countdown.
 * Because these three are static, each new instance resets the countdown in its constructor.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANSelectorActivity;
import com.chinamobile.cmccwifi.business.FreePasswordHelper;
import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

@SuppressWarnings("deprecation")
public class FreeLoginView extends View implements GestureDetector.OnGestureListener {
	private static final String TAG = FreeLoginView.class.getSimpleName();
	private EditText phoneEtx;
    private Activity mActivity;		
	private Dialog dialog;
	private CMCCManager mManager;
	/**
	 * Seconds left in the countdown, shared by every instance through the static handler; 0 means
	 * the link may be clicked again.
	 */
	private static int getPasswordTimeLimit = 0;
	public static final int MSG_GET_PASSWORD_TIME_LIMIT = 8;
	/**
	 * Static so the static handler can reach it; it points at the link from the most recently
	 * built view.
	 */
	private static TextView get_password;
	private Dialog getPwdProgressDialog;
	private String ssid;
    private static Handler mHandler = new Handler()
    {
        // Each tick shows the remaining count, decrements it and schedules the next tick 1000 ms
        // later. Starting from 15 it shows 15 down to 1, then the tick that sees 0 restores the
        // plain label and re-enables the link, so about 15 seconds pass.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case MSG_GET_PASSWORD_TIME_LIMIT:
                    if (getPasswordTimeLimit > 0)
                    {
                        get_password.setText("重新获取（$time）".replace("$time", String.valueOf(getPasswordTimeLimit)));
                        get_password.setEnabled(false);
                        getPasswordTimeLimit --;
                        sendEmptyMessageDelayed(MSG_GET_PASSWORD_TIME_LIMIT, 1000);
                    }
                    else
                    {
                        get_password.setText("重新获取");
                        get_password.setEnabled(true);
                    }
                    break;
            }
        }
    };
	
    public void updateView(MScanResultModule scanResult)
    {
    	 RunLogCat.i(TAG, "updateView");
    }
    
    public FreeLoginView(Activity context,View view,String ssid) {
        super(context);
        this.mActivity = context;
        mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
        this.ssid = ssid;
        // initView must run first, because it assigns the static link that the next lines relabel.
        initView(view);
        // Stops a countdown left by an earlier instance, so the new link starts enabled with the
        // initial label.
        mHandler.removeMessages(MSG_GET_PASSWORD_TIME_LIMIT);
        getPasswordTimeLimit = 0;
        get_password.setText("获取验证码");
    }
    
    public void initView(View view)
    {
        RunLogCat.i(TAG, "initView FreeLoginView");
        phoneEtx = (EditText)view.findViewById(R.id.phone);
        get_password = (TextView)view.findViewById(R.id.get_password);
        get_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        get_password.getPaint().setAntiAlias(true);
        String phoneInput = mManager.getMperferce().free_phone_num_input;
		// For the free SSID, a saved preference value wins. Otherwise, including when that
		// preference is empty, the number last typed for this SSID is taken from the manager's
		// per-SSID map.
		if (Constant.CMCC_FREE.equals(ssid) && (phoneInput != null && phoneInput.length() > 0)) {
			phoneEtx.setText(phoneInput);
		} else if (mManager.orgInputNumber.get(ssid) != null
				&& mManager.orgInputNumber.get(ssid).length() > 0) {
			phoneEtx.setText(mManager.orgInputNumber.get(ssid));
		}
        phoneEtx.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
					if (Constant.CMCC_FREE.equals(ssid)) {
						// 保存免密码页面输入的手机号
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("free_phone_num_input");
						prefKeyValue
								.setValue(phoneEtx.getText() == null ? "" : phoneEtx.getText().toString());
						updateMap.getUpdateList().add(prefKeyValue);
						((CMCCApplication) mActivity.getApplication())
								.updatePerferce(updateMap);
					} else {
						mManager.orgInputNumber.put(ssid, phoneEtx.getText().toString());
					}
                }
            }
        });
        
        get_password.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
        	   // Checks run in order and stop at the first failure: empty number, then not 11
        	   // characters or rejected by Utils.checkPhoneNum, then the wrong access point.
        	   String phoneNum = phoneEtx.getText() == null ? "" : phoneEtx.getText().toString().trim();
        	   String connectedAp = WLANUtils.getConnectedAP(mActivity);
        	   if (phoneNum == null || phoneNum.length() == 0) {
        		   ((WLANSelectorActivity) mActivity).showMessageDialog(mActivity.getString(R.string.alert_phone_empty));
        		   phoneEtx.requestFocus();
        	   } else if (phoneNum.length() != 11 || !Utils.checkPhoneNum(phoneNum)) {
        		   ((WLANSelectorActivity) mActivity).showMessageDialog(mActivity.getString(R.string.alert_phone_empty2));
        		   phoneEtx.requestFocus();
        	   } else if (connectedAp == null || (connectedAp != null && ((Constant.CMCC_FREE.equals(ssid) && !connectedAp.equals(Constant.CMCC_FREE)) || (!Constant.CMCC_FREE.equals(ssid) && !connectedAp.equals(ssid))))) {
				   // Kept in a field so getDialog can hand this dialog to the caller.
				   dialog = ((WLANSelectorActivity) mActivity).showMessageDialog(mActivity.getString(R.string.tips), ssid + "已断开，请先连接上" + ssid + "！", true, mActivity.getString(R.string.ok), null, null);
				   dialog.show();
        	   } else {
        		   // Uses the parent activity as the dialog's context, not mActivity itself.
        		   getPwdProgressDialog = Utils.createProgressDialog(mActivity.getParent(), "获取密码", "获取中...", null, null);
        		   getPwdProgressDialog.show();
        		   final String phone = phoneNum;
        		   new Thread(){
        			   public void run(){
        				   EventInfoModule eventInfoModule = new EventInfoModule();   			   
        					eventInfoModule.setEventId("-1");
        	                eventInfoModule.setInfId("getVerCode");
        					EventInfoModule.uploadEventInfo(mActivity, ssid, phone, eventInfoModule); 
        				   // Two keys are derived from fixed strings and combined with the phone
        				   // number into the try flag sent with the request.
        				   String key = Utils.getTryFlagKey(mActivity, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85");
        				   String key2  = Utils.getTryFlagKey(mActivity, "29148D9A7ADEE119DDAF438276FC3A85");
        				   String tryFlag = Utils.getTryFlag(phone, key, key2);
        				   FreePasswordHelper fph = new FreePasswordHelper(mActivity);
        		            // Blocking network call, which is why it runs off the UI thread; the
        		            // result is captured as final for the UI runnable.
        		            final BaseResponseDataModule res = fph.getFreePassword(phone, ssid, tryFlag);
	                        ((WLANSelectorActivity) mActivity).runOnUiThread(new Runnable() {
	         					@Override
	         					public void run() {
	         						if (getPwdProgressDialog != null && getPwdProgressDialog.isShowing()) {
	         							getPwdProgressDialog.dismiss();
	         						}
	         						// Only result codes "0" and "117" count as success. A null
	         						// response is reported with code "999" and no description.
	         						if (res == null || res.getResultCode() == null
	         								|| !(res.getResultCode().equals("0") || res.getResultCode().equals("117"))) {
	         							String code = "999";
	         							String desp = null;
	         							if(res != null) {
	         								code = res.getResultCode();
	     									desp = res.getResultDesc();
	         							}
	         							 String errorMsg = ErrorMessagesModule.getFreeVerifyCodeMessage(mActivity, code, desp);
										 ((WLANSelectorActivity) mActivity).showMessageDialog(mActivity.getString(R.string.tips), errorMsg, true, mActivity.getString(R.string.ok), null, null).show();
										 EventInfoModule eventInfoModule = new EventInfoModule();   			   
			         					eventInfoModule.setEventId("-1");
			         	                eventInfoModule.setInfId("getVerCodeFail");
			         	                // The failure event records the code and the shown message
			         	                // joined by ";".
			         	                eventInfoModule.setEventMessage(code + ";" + errorMsg);
			         					EventInfoModule.uploadEventInfo(mActivity, ssid, phone, eventInfoModule); 
	         							return;
	         						}
	         						ToastUtil.showLongOk(mActivity, mActivity.getString(R.string.free_verify_code_success));
	         					}
	                        });
        			   }
        		   }.start();
        		   // The countdown starts as soon as the request is sent, without waiting for the
        		   // reply, so the link stays locked for 15 seconds even if the request fails
        		   // quickly.
        		   getPasswordTimeLimit = 15;
        		   get_password.setEnabled(false);
        		   // Removing pending ticks first keeps a second click from running two countdowns
        		   // at once.
        		   mHandler.removeMessages(MSG_GET_PASSWORD_TIME_LIMIT);
                   mHandler.sendEmptyMessage(MSG_GET_PASSWORD_TIME_LIMIT);
        	   }
           }
         });
    }
    
    /**
     * 控制该视图是否可被点击
     * @param flag
     */
    public void setViewEnabled(boolean flag){
    	// While a countdown is running, the next tick disables the link again, whatever flag was
    	// passed here.
    	if(flag) get_password.setEnabled(true);
    	else get_password.setEnabled(false);
    }
    
    public EditText getFoucsEditText(){
        return phoneEtx;
    }
    
    public Dialog getDialog(){
        // Null until a click has hit the wrong-access-point case.
        return dialog;
    }


    @Override
    public boolean onDown(MotionEvent e)
    {
        // Returns false from onDown and onSingleTapUp, and true from onFling and onScroll; the
        // other gesture callbacks do nothing.
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return true;
    }


    @Override
    public void onLongPress(MotionEvent e)
    {

    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return true;
    }


    @Override
    public void onShowPress(MotionEvent e)
    {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    
}
