/*
 * Screen for setting or verifying a security code. Intent extras choose the user and the mode, a
 * VirtualKeyboard feeds digits into a PayEditText, and a finished entry is sent through
 * AuthnHelper. The answer comes back through ActivityTokenListener as a Message to
 * ActivityHandler, which hides progress and then shows a toast, clears the input or opens
 * SetSuccessDialog. The caller's outcome goes to the static resultListener in finishWithResult,
 * which then clears it; if the activity is destroyed while it is still set, onDestroy reports
 * 102301 instead.
 */
package com.cmcc.sso.sdk.securitycode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.ResString;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.util.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoSecurityCodeActivity extends Activity{
    private VirtualKeyboard keyboard;
    PayEditText pwdInput;
    private TextView forgetView;
    private TextView userView;
    private TextView titleView;
    private TextView tipsView;
    private ImageView closeIcon;
    
    /** SDK 授权登录入口 **/
    AuthnHelper authnHelper;
    
    /** 应用开发者appid **/
    String appId;
    
    /** 应用开发者appkey **/
    String appKey;                

    /** 用户登录传入的号码**/
    String username;

    String descUrl;

    /**传入的携带信息**/
    String carryInfo;

    /** 显示模式，true-设置安全码，false-校验安全码 **/
    boolean setMode;
    
    /** 接入方的回调 **/
    public static TokenListener resultListener;

    /** 内部的回调 **/
    TokenListener tokenListener;

    /**
     * The handler binds to the Looper of the thread that builds the activity, the main thread, so
     * posted results are handled there.
     */
    ActivityHandler handler = new ActivityHandler(this);

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a closed activity
     * alive; messages that arrive after finish are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<SsoSecurityCodeActivity> activityRef;
        
        public ActivityHandler(SsoSecurityCodeActivity activity) {
            activityRef = new WeakReference<SsoSecurityCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SsoSecurityCodeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Every message hides the progress dialog first, including any what value not handled
            // below.
            activity.hideProgress();
            String text = "";
            if(msg.obj != null){
                text = msg.obj.toString();
            }
            switch (msg.what){
                case 0:
                    // finishWithResult then delivers carryInfo as it came in the intent, or a
                    // 102299 result if that extra was absent.
                    activity.toastHelper.showSuccess(activity, text).show();
                    activity.finishWithResult();
                    break;
                case 1:
                    activity.toastHelper.showError(activity, text).show();
                    // Clearing lets the user type the code again after a rejected attempt.
                    activity.pwdInput.clear();
                    break;
                case 2:
                    activity.toastHelper.showWarning(activity, text).show();
                    activity.pwdInput.clear();
                    break;
                case 3:
                    // Cancelling this dialog sets carryInfo and finishes through
                    // CancelResultListener.
                    activity.showTipDialog(text);
                    break;
                default:
                    break;
            }


        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData sets context, username and setMode, which initViews reads, and
        // initViews finds the views that bindListeners wires.
        initData();
        initViews();
        bindListeners();
    }
    
    @Override
    protected void onDestroy() {
        // Reached only when the activity ends without finishWithResult, for example through the
        // close icon, because finishWithResult clears resultListener before calling finish.
        if(resultListener != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", 102301);
                result.put("resultString", ResString.getResultString(102301));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the caller is notified even if building the JSON fails.
                resultListener.onGetTokenComplete(result);
            }
        }
        super.onDestroy();
    }

    private void initData(){
        context = this;
        authnHelper = new AuthnHelper(context);
        appId = getIntent().getStringExtra("appid");
        appKey = getIntent().getStringExtra("appkey");
        username = getIntent().getStringExtra("username");
        descUrl = getIntent().getStringExtra("descurl");
        carryInfo = getIntent().getStringExtra("CARRYINFO");
        // Without the MODE_SET extra the screen verifies a code.
        setMode = getIntent().getBooleanExtra("MODE_SET", false);
        tokenListener = new ActivityTokenListener(this);
    }
    
    private void initViews(){
        setContentView(R.layout.sso_layout_sec_code_manager);
        // On API 21 and above, the status bar turns transparent and the content is laid out behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        pwdInput = (PayEditText) findViewById(R.id.sso_edt_seccode_input);
        keyboard = (VirtualKeyboard) findViewById(R.id.sso_nums_keyboard);
        closeIcon = (ImageView) findViewById(R.id.sso_iv_seccode_close_icon);
        forgetView = (TextView) findViewById(R.id.sso_tv_forget_pwd);
        userView = (TextView) findViewById(R.id.sso_tv_safecode_login_user);
        tipsView = (TextView) findViewById(R.id.sso_tv_set_securitycode_tips);
        titleView = (TextView) findViewById(R.id.sso_tv_secur_code_title);
        
        
        if(!TextUtils.isEmpty(username)){
        	int length = username.length();
            // For example, "12345678901" (11 characters) becomes "123" + "****" + "8901". Names
            // containing "@", or names shorter than 8 characters, are shown unmasked.
            if(length >= 8 && !username.contains("@")) {
                // 只遮挡倒数第8到第5位
                userView.setText(username.substring(0, length-8) + "****" + username.substring(length-4));
            } else {
                userView.setText(username);
            }
        }
        // Set mode shows the tips and hides forget-password, and verify mode does the reverse;
        // getDialogOffsetY measures whichever view is shown.
        if(setMode){
            tipsView.setVisibility(View.VISIBLE);
            forgetView.setVisibility(View.GONE);
            titleView.setText(R.string.sso_string_set_seccode_title);
        } else {
            tipsView.setVisibility(View.GONE);
            forgetView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.sso_string_input_seccode_title);
        }
    }

    private void bindListeners(){
        keyboard.setOnClickKeyboardListener(new KeyboardListener(this));
        closeIcon.setOnClickListener(new CloseClickListener(this));
        pwdInput.setOnInputFinishedListener(new OperateSecurityCodeListener(this));
        forgetView.setOnClickListener(new ForgetClickListener(this));
    }

    
    /*安全码逻辑*/
    ToastHelper toastHelper;
    /*end 安全码逻辑*/
    
    
    
    /*显示窗相关*/
    private Dialog progressDialog;
    public synchronized void showTipDialog(final String tips){
        final Dialog dialog;
        // Each full-width comma becomes a line break for display, while CancelResultListener
        // receives the original tips text.
        String str = tips.replaceAll("，","\n");
        dialog = new SetSuccessDialog(SsoSecurityCodeActivity.this, str);
        Window dw = dialog.getWindow();
        WindowManager.LayoutParams lp = dw.getAttributes();
        // Top gravity plus this y offset places the dialog at the same height as the toasts.
        dw.setGravity(Gravity.TOP);
        lp.y = getDialogOffsetY();
        dw.setAttributes(lp);
        dialog.setOnCancelListener(new CancelResultListener(this, tips));
        dialog.show();
    }

    Context context;
    final int getDialogOffsetY(){
        // frame.top of the visible display frame is taken as the status bar height.
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int[] location = new int[2];
        // For example, a view at window y 600 with a 72-pixel status bar gives an offset of 528.
        if(setMode) {
            userView.getLocationInWindow(location);
        } else {
            forgetView.getLocationInWindow(location);
        }
        LogUtil.debug("offset y: " + (location[1] - statusBarHeight));
        return location[1] - statusBarHeight;
    }

    void showProgress(Context context) {
        // Created lazily; hideProgress sets it to null, so each request builds a new dialog.
        if(progressDialog == null) {
            progressDialog = new Dialog(context, R.style.sso_style_dialog);
            progressDialog.setContentView(new ProgressBar(SsoSecurityCodeActivity.this));
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key can hide it without stopping the request, and the handler message still
            // arrives later.
            progressDialog.setCancelable(true);
        }

        // Calling this again while the dialog is already visible does not show it a second time.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        
    }
    private void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    
    /*收尾*/
    final void finishWithResult(){
        try {
            // carryInfo must be JSON text; a JSONException is caught below, and the listener is
            // still cleared and the activity still finishes.
            if(carryInfo != null && resultListener != null){
                JSONObject jsonContext = new JSONObject(carryInfo);
                resultListener.onGetTokenComplete(jsonContext);
            } else {
            	JSONObject result = new JSONObject();
            	// Without carryInfo the caller receives only resultCode 102299, with no
            	// resultString.
            	result.put("resultCode", 102299);
            	if(resultListener != null) {
                    resultListener.onGetTokenComplete(result);
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing the listener before finish stops onDestroy from sending a second result,
        // 102301.
        resultListener = null;
        finish();
    }
}
