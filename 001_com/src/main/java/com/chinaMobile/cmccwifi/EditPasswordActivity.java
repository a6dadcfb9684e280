/*
 * Changes the user's password by sending an SMS that carries the old and new passwords. The submit
 * button validates the fields, sends the SMS through CMCCManager with mHandler attached, shows a
 * progress dialog and queues a 15000 ms timeout message. mHandler treats the first MSG_SMS_STATE
 * after a submission as the outcome: it shows it as a toast and closes the screen only on the
 * success text. Eye buttons switch each field between masked and plain text. Lifecycle callbacks
 * keep the run state and MobclickAgent in step with visibility.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class EditPasswordActivity extends BaseActivity {
    /**
     * Tag used for RunLogCat output from this screen.
     */
    private static final String TAG = "EditPasswordActivity";
    private EditText old_password;
    private EditText new_password;

    private CMCCManager mCMCCManager;
    private SmsReceiver mSmsReceiver;

    /**
     * A new progress dialog is created for each submission; the handler dismisses it on any
     * MSG_SMS_STATE, whether it is a result or the timeout.
     */
    private Dialog progressDialog;

    private TextView edit_password_tips_text;// 用来显示修改密码的注意事项
    private TextView edit_password_rule_tips;// 显示用户修改密码规则的提示
    private long lastOldPasswordTouchTime = 0;
    private ImageView old_eye_btn;
    private ImageView new_eye_btn;
    private long lastNewPasswordTouchTime = 0;
    private long lastConfirmPasswordTouchTime = 0;

    /**
     * This flag makes only the first MSG_SMS_STATE after a submission show a toast. For example,
     * if a result arrives at 3 s, it shows a toast and clears the flag, so the timeout at 15 s
     * only checks the dialog.
     */
    private boolean isEditPasswordSubmit = false;

    public static final int MSG_SMS_STATE = 1;
    private Handler mHandler = new Handler() {
        // The handler is created on the main thread, so it runs after the submit click returns; by
        // then isEditPasswordSubmit is already true, even if a message was posted during sendSms.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SMS_STATE: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // If the activity is finishing, no toast is shown, but the dialog above is
                    // still dismissed.
                    if (!isFinishing() && isEditPasswordSubmit) {
                        isEditPasswordSubmit = false;
                        String state = (String) msg.obj;
                        ToastUtil.showLong(EditPasswordActivity.this, state);

                        // The screen closes only when the text exactly matches
                        // send_edit_password_sms_ok. Failure and timeout texts leave it open so
                        // the user can try again.
                        if (state != null && state.equals(getString(R.string.send_edit_password_sms_ok))) {
                            finish();
                        }
                    }
                }
            }
        }
    };
    private boolean isUseUmeng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RunLogCat.i(TAG, "onCreate()");
        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        // Without a manager no layout is set, and onResume finishes the activity again.
        if (mCMCCManager == null) {
            finish();

        } else {
            mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);

            setContentView(R.layout.edit_password);
            old_password = (EditText) findViewById(R.id.old_password);
            new_password = (EditText) findViewById(R.id.new_password);

            old_eye_btn = (ImageView) findViewById(R.id.eye_button);
            new_eye_btn = (ImageView) findViewById(R.id.eye_new_button);
            edit_password_tips_text = (TextView) findViewById(R.id.edit_password_tips_text);
            Button button1 = (Button) findViewById(R.id.button1);
            LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
            edit_password_rule_tips = (TextView) findViewById(R.id.edit_password_rule_tips);

            // The $phoneNumber placeholder in edit_psd is replaced with the stored number, and the
            // result is parsed as HTML; with no number, the tip is cleared.
            String myPhoneNumber = mCMCCManager.getMperferce().my_phone_number;
            if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
                edit_password_tips_text.setText(Html.fromHtml(getString(R.string.edit_psd).replace(
                        "$phoneNumber", myPhoneNumber)));
            } else {
                edit_password_tips_text.setText("");
            }
            // A blank editPasswordTips keeps whatever rule text the layout defines.
            if (mCMCCManager.getMperferce().editPasswordTips.trim().length() > 0) {
                edit_password_rule_tips.setText(mCMCCManager.getMperferce().editPasswordTips);
            }

            title_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            old_eye_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // mIsOldShow false means the field is masked, so the first tap shows plain
                    // text with the open-eye icon, and the next tap masks it again.
                    if (!mIsOldShow) {
                        old_eye_btn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.eye_open));
                        old_password
                                .setTransformationMethod(HideReturnsTransformationMethod
                                        .getInstance());
                    } else {
                        old_eye_btn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.eye_close));
                        old_password
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    mIsOldShow = !mIsOldShow;
                    old_password.postInvalidate();
                    // After the transformation changes, the caret is moved back to the end of the
                    // text.
                    Editable etext = old_password.getText();
                    if (etext instanceof Spannable) {
                        Spannable spanText = (Spannable) etext;
                        Selection.setSelection(spanText, etext.length());
                    }
                }
            });

            new_eye_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!mIsShow) {
                        new_eye_btn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.eye_open));
                        new_password
                                .setTransformationMethod(HideReturnsTransformationMethod
                                        .getInstance());
                    } else {
                        new_eye_btn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.eye_close));
                        new_password
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    mIsShow = !mIsShow;
                    new_password.postInvalidate();
                    Editable etext = new_password.getText();
                    if (etext instanceof Spannable) {
                        Spannable spanText = (Spannable) etext;
                        Selection.setSelection(spanText, etext.length());
                    }
                }
            });
            // With long click disabled, no long-press text menu opens on the new password field.
            new_password.setLongClickable(false);
            button1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The checks run in order and stop at the first failure, which focuses the
                    // field and shows a dialog. Only emptiness is checked for the old password;
                    // the new one must also be letters and digits after trimming.
                    if (old_password.getText().toString() == null
                            || old_password.getText().toString().trim().length() == 0) {
                        old_password.requestFocus();
                        Utils.createDialogWithChoice(EditPasswordActivity.this,
                                getString(R.string.edit_password),
                                getString(R.string.please_old_password), true,
                                getString(R.string.ok), null, null).show();
                    } else if (new_password.getText().toString() == null
                            || new_password.getText().toString().trim().length() == 0) {
                        new_password.requestFocus();
                        Utils.createDialogWithChoice(EditPasswordActivity.this,
                                getString(R.string.edit_password),
                                getString(R.string.please_new_password), true,
                                getString(R.string.ok), null, null).show();
                    } else if (!new_password.getText().toString().trim().matches("[0-9a-zA-Z]+")) {
                        // The regex checks the trimmed text, while the SMS below carries the
                        // fields exactly as typed. For example, " ab12 " passes and is sent with
                        // its spaces.
                        new_password.requestFocus();
                        Utils.createDialogWithChoice(EditPasswordActivity.this,
                                getString(R.string.edit_password),
                                getString(R.string.password_for_letters_or_numbers), true,
                                getString(R.string.ok), null, null).show();
                    } else {

                        // With old password a1 and new password b2, the message body is "xgwlanmm
                        // a1 b2".
                        String send_sms = "xgwlanmm " + old_password.getText().toString() + " "
                                + new_password.getText().toString();

                        if (mCMCCManager != null) {
                            mCMCCManager.getCmccState().setRunState(
                                    ConstantDefine.RUN_IN_FOREGROUND);

                            // Drop any pending MSG_SMS_STATE left from an earlier submission.
                            mHandler.removeMessages(MSG_SMS_STATE);
                            // The message goes to the fixed number together with mHandler. The
                            // handler above reads any MSG_SMS_STATE it receives as the outcome,
                            // with a String in obj.
                            mCMCCManager.sendSms("10658029", send_sms, "EditPasswordActivity",
                                    ((CMCCApplication) getApplication()), mSmsReceiver, mHandler);
                            // The flag is set only after sendSms has been called, which opens the
                            // handler to the next outcome message.
                            isEditPasswordSubmit = true;
                            progressDialog = Utils.createProgressDialog(
                                    EditPasswordActivity.this, getString(R.string.tips),
                                    getString(R.string.send_edit_password_sms), null, null);
                            progressDialog.show();

                            // Fallback if no SMS result arrives within 15000 ms; a real result
                            // that comes first leaves it queued until the next submission drops it.
                            Message msg = mHandler.obtainMessage(MSG_SMS_STATE,
                                    getText(R.string.sms_send_timeout));
                            mHandler.sendMessageDelayed(msg, 15000);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The flag read in the latest onResume decides whether the matching MobclickAgent pause is
        // sent.
        super.onPause();
        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
        if (mCMCCManager != null) {
            mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_BACKGROUND);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCMCCManager == null) {
            finish();
        } else {
            // use_umeng is read again on every resume, so a change to the preference takes effect
            // the next time the screen becomes visible.
            isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
            mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
            if (isUseUmeng) {
                MobclickAgent.onResume(this);
            }
        }
    }

    /**
     * false means the new password is masked; the new-password eye button flips this flag, and
     * mIsOldShow does the same for the old field.
     */
    protected boolean mIsShow = false;
    protected boolean mIsOldShow = false;
}
