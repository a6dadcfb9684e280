/*
 * Lets the user change their account password by text message. The screen masks the stored phone
 * number in a hint and checks the old and new passwords. It then hands an SMS built from them to
 * CMCCManager.sendSms, along with smsHandler. A 15-second timeout is queued on the same handler
 * under code 1, and the smsSending flag lets only the first code-1 message show a toast. The
 * manager's run state is online while the screen is resumed and idle while it is paused.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class EditPasswordActivity extends BaseActivity  {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private Button commitButton;
    private CMCCManager cmccManager;
    private SmsReceiver smsReceiver;
    private Dialog progressDialog;
    /**
     * True from the moment an SMS is handed to the manager until smsHandler handles the first
     * code-1 message; a later code-1 message for the same send then finds it false and only
     * dismisses the dialog.
     */
    private boolean smsSending = false;
    private TextView passwordTipsText;
    private ImageView oldEyeButton;
    private ImageView newEyeButton;
    private TextView passwordRuleTipsText;

    /**
     * Display state of each eye toggle; false means the field's text is masked and the next tap
     * will reveal it.
     */
    protected boolean newPasswordVisible = false;
    protected boolean oldPasswordVisible = false;

    @Override
    protected void assignViews() {

        super.assignViews();
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        oldEyeButton = (ImageView) findViewById(R.id.eye_button);
        newEyeButton = (ImageView) findViewById(R.id.eye_new_button);
        passwordTipsText = (TextView) findViewById(R.id.edit_password_tips_text);
        commitButton = (Button) findViewById(R.id.btn_commit);
        passwordRuleTipsText = (TextView) findViewById(R.id.edit_password_rule_tips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_edit_password);

        assignViews();

        initBackBtn();

        // Every later step needs the manager, so without one the screen closes at once.
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        if (cmccManager == null) {
            finish();
            return;
        }
        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);

        String phoneString = cmccManager.getMperferce().my_phone_number;
        // An absent or empty number clears the tips text.
        if (phoneString == null || phoneString.length() <= 0) {
            phoneString = ("");
            passwordTipsText.setText(phoneString);
        } else {
            
            // Numbers longer than six characters get indexes 3 to 6 replaced with asterisks, so
            // "12345678901" becomes "123****8901". A number of one to six characters leaves the
            // tips text as the layout set it. The masked number fills the "$phoneNumber"
            // placeholder in edit_psd, which is then rendered as HTML.
            if (!TextUtils.isEmpty(phoneString)
                    && phoneString.length() > 6) {
                StringBuilder sb = new StringBuilder();

                // mask the middle digits of the phone number
                for (int i = 0; i < phoneString.length(); i++) {
                    
                    char c = phoneString.charAt(i);
                    
                    if (i >= 3 && i <= 6) {
                        
                        sb.append('*');
                    } else {
                        
                        sb.append(c);
                    }
                }

                String desc = getString(R.string.edit_psd).replace(
                        "$phoneNumber", sb.toString());
                
                passwordTipsText.setText(Html.fromHtml(desc));
            }
        }
        // The rule tips keep their layout text unless the preferences carry a non-blank
        // editPasswordTips.
        if (cmccManager.getMperferce().editPasswordTips.trim().length()>0){
        	 passwordRuleTipsText.setText(cmccManager.getMperferce().editPasswordTips);
        }

        // Each tap swaps between plain and masked display and changes the eye icon; the flag is
        // flipped after the branch, so the branch reads the state before the tap.
        oldEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!oldPasswordVisible) {
                    oldEyeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.visible_icon));
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldEyeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.invisible_icon));
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPasswordVisible = !oldPasswordVisible;
                oldPasswordEdit.postInvalidate();
                // Puts the cursor back at the end of the text after the display change; an
                // EditText holds editable text, which is why the cast to Spannable holds.
                CharSequence text = oldPasswordEdit.getText();
                if (text != null) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        newEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newPasswordVisible) {
                    newEyeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.visible_icon));
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newEyeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.invisible_icon));
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPasswordVisible = !newPasswordVisible;
                newPasswordEdit.postInvalidate();
                CharSequence text = newPasswordEdit.getText();
                if (text != null) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        // Turning off long-press on the new-password field blocks the selection and paste menu it
        // would open.
        newPasswordEdit.setLongClickable(false);

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks stop at the first failure, focus the field at fault and show a dialog.
                // The order is: old password blank, new password blank, then a trimmed new
                // password containing anything but ASCII letters and digits, so "abc 12" is
                // refused.
                if (oldPasswordEdit.getText().toString().trim().length() == 0) {

                    oldPasswordEdit.requestFocus();
                    Dialog dialog = CmccWifiUtils.showRewriteDialog(EditPasswordActivity.this,
                            getString(R.string.edit_password),
                            getString(R.string.please_old_password), true,
                            getString(R.string.ok), null, null);
                    dialog.show();
                } else if (newPasswordEdit.getText().toString().trim().length() == 0) {

                    newPasswordEdit.requestFocus();
                    Dialog dialog = CmccWifiUtils.showRewriteDialog(EditPasswordActivity.this,
                            getString(R.string.edit_password),
                            getString(R.string.please_new_password), true,
                            getString(R.string.ok), null, null);
                    dialog.show();

                } else if (!newPasswordEdit.getText().toString().trim().matches("[0-9a-zA-Z]+")) {
                    newPasswordEdit.requestFocus();
                    Dialog dialog = CmccWifiUtils.showRewriteDialog(EditPasswordActivity.this,
                            getString(R.string.edit_password),
                            getString(R.string.password_for_letters_or_numbers), true,
                            getString(R.string.ok), null, null);
                    dialog.show();

                } else {

                    // The keyword, then the old and new passwords as typed, each separated by one
                    // space: old "abc1" and new "xyz2" give "xgwlanmm abc1 xyz2".
                    String conetent = "xgwlanmm "
                            + oldPasswordEdit.getText().toString() + " "
                            + newPasswordEdit.getText().toString();
                    if (cmccManager == null) {

                    } else {
                        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);
                        // Drops any timeout still queued from an earlier attempt, so it cannot end
                        // this attempt early.
                        smsHandler.removeMessages(1);
                        cmccManager.sendSms("5550100",
                                conetent, "EditPasswordActivity",
                                ((CMCCApplication) getApplication()),
                                smsReceiver, smsHandler);
                        smsSending = true;
                        progressDialog = CmccWifiUtils.createProgressDialog(EditPasswordActivity.this,
                                getString(R.string.tips), getString(R.string.send_edit_password_sms),
                                null, null);
                        progressDialog.show();
                        // report a timeout if no result arrives within 15 seconds
                        Message msg = smsHandler.obtainMessage(1, getText(R.string.sms_send_timeout));
                        smsHandler.sendMessageDelayed(msg, 15000);
                    }

                }
            }
        });

    }

    /**
     * Created with the activity on the main thread, so it may touch views. For code 1 the progress
     * dialog is dismissed first. A toast appears only while a send is pending and the screen is
     * not finishing. The screen closes only when the text equals send_edit_password_sms_ok; any
     * other text, such as the timeout text, leaves it open for another try.
     */
    private Handler smsHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            if (msg.what == 1) {

                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }

                if (isFinishing() || !smsSending) {

                    return;
                }
                smsSending = false;
                String tips = (String) msg.obj;
                ToastUtil.showLongTip(EditPasswordActivity.this, tips);
                if (tips != null
                        && tips.equals(getString(R.string.send_edit_password_sms_ok))) {
                    EditPasswordActivity.this.finish();
                }
            }
        }
    };

    /**
     * Marks the manager idle while the screen is not in front; onResume sets it online again or
     * closes the screen when there is no manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if (cmccManager != null) {
            cmccManager.getCmccState().setRunState(ConstantDefine.stateIdle);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (cmccManager == null) {
            finish();
            return;
        }
        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);
    }


}
