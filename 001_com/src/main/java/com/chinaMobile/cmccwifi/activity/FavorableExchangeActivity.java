/*
 * Lets the user submit a share code and shows the outcome of the exchange. uploadShareCode checks
 * the input, shows a progress dialog that swallows Back, disables the button and passes the
 * trimmed code to the manager with this activity as the listener. notifyEvent then receives the
 * result, re-enables the button through mHandler, stores any ReturnShareModule in returnModule and
 * posts a message. The handler reads returnModule, closes the dialog and picks either a dialog or
 * a toast. isUploading is shared by the dialog key listener, onKeyDown and notifyEvent so that
 * Back is blocked while a request is pending.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.ReturnShareModule;
import com.chinamobile.cmccwifi.fragment.MsgDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class FavorableExchangeActivity extends BaseActivity implements
        ShareRecordListener {
    private EditText shareCodeEdit;

    private ProgressDialogFragment pgsDialog;
    /**
     * Message codes for mHandler: 1 means a ReturnShareModule has been placed in returnModule, 2
     * means the event carried none.
     */
    private static final int MSG_EXCHANGE_CALLBACK = 1;
    private static final int MSG_EXCHANGE_FAILED = 2;
    /**
     * Written by notifyEvent just before it sends MSG_EXCHANGE_CALLBACK, and read only by the
     * handler for that message, so that message must never be sent without setting this first.
     */
    private ReturnShareModule returnModule;
    /**
     * True from a non-blank submit until notifyEvent runs; while it is true, Back is consumed both
     * by the progress dialog and by the activity.
     */
    private boolean isUploading = false;
    private Button uploadBtn;

    private CMCCManager mCMCCManager;

    /**
     * Returns the cached manager, fetching it from the application object on first use if onCreate
     * has not set it yet.
     */
    public CMCCManager getmCMCCManager() {
        if (mCMCCManager == null) {
            mCMCCManager = ((CMCCApplication) getApplication()).getCmccManager();
        }
        return mCMCCManager;
    }

    /**
     * Built on the thread that creates the activity, so result handling and widget updates run
     * there whatever thread notifyEvent is called on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXCHANGE_CALLBACK:
                    dismissDialog();
                    // Success needs both a return code of "0" and a non-empty successInfo.
                    // Otherwise the header's errorMessage is toasted, even when the code was "0"
                    // but successInfo is empty.
                    if ("0".equals(returnModule.root.responseHeader.returnCode) &&
                            !TextUtils.isEmpty(returnModule.root.successInfo)) {
                        CmccWifiUtils.logMessage("MSG_EXCHANGE_CALLBACK " +
                                "returnModule.root.successInfo=" +
                                returnModule.root.successInfo +
                                " | returnModule.root.rewardScore=" +
                                returnModule.root.rewardScore);
                        // Only a successInfo that contains the exchange-success string gets a
                        // modal dialog; any other success text is shown as a short toast.
                        if (returnModule.root.successInfo.contains(getString(R.string.exchange_success_str))) {
                            MsgDialogFragment msgDialog = new MsgDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("msg", returnModule.root.successInfo);
                            msgDialog.setArguments(args);

                            // commitAllowingStateLoss lets the dialog be added even when the
                            // result arrives after the activity's state was saved, where a plain
                            // commit would throw.
                            getSupportFragmentManager().beginTransaction().add(msgDialog,
                                    MsgDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
                        } else {
                            ToastUtil.showShortTip(
                                    FavorableExchangeActivity.this,
                                    returnModule.root.successInfo);
                        }
                    } else {
                        ToastUtil.showShortTip(FavorableExchangeActivity.this,
                                returnModule.root.responseHeader.errorMessage);
                    }
                    break;
                case MSG_EXCHANGE_FAILED:
                    dismissDialog();
                    ToastUtil.showShortTip(FavorableExchangeActivity.this,
                            getString(R.string.exchange_failed));
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_receive_discount);
        mCMCCManager = ((CMCCApplication) getApplication()).getCmccManager();
        setTitleText(getString(R.string.share_discount_title));
        initBackBtn();
        // The share code is typed into the field whose id is et_phone_num.
        shareCodeEdit = (EditText) findViewById(R.id.et_phone_num);
        TextView whatDiscountTv = (TextView) findViewById(R.id.what_discount_tv);
        // Underlines the explanation link. Clicking it reports the event twice, once per reporting
        // call, and opens the help page in ScoreAgreementActivity.
        whatDiscountTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatDiscountTv.getPaint().setAntiAlias(true);
        whatDiscountTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CmccWifiUtils.reportEvent(FavorableExchangeActivity.this,
                        "favorable_code_what_click",
                        new String[]{getString(R.string.share_what_discount)});
                CmccWifiUtils.reportEventWithMap(
                        FavorableExchangeActivity.this, "favorable_code_what_click", null);
                Intent intent = new Intent(FavorableExchangeActivity.this,
                        ScoreAgreementActivity.class);
                intent.putExtra("help_url",
                        "http://wlan.portal.example/kf/youhuima-es.html");
                // CLEAR_TOP together with SINGLE_TOP reuses an existing ScoreAgreementActivity in
                // the task instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        });

        uploadBtn = (Button) findViewById(R.id.btn_upload);
    }

    /**
     * Takes a View so it can serve as a click target; nothing in this class calls it directly.
     */
    public void uploadShareCode(View view) {
        String shareCode = shareCodeEdit.getText().toString();
        // A blank or whitespace-only code, e.g. "   ", stops here with a toast, sends no request
        // and leaves isUploading unchanged.
        if (TextUtils.isEmpty(shareCode) || shareCode.trim().length() == 0) {
            ToastUtil.showShortTip(this,
                    getString(R.string.share_code_is_empty));
            return;
        }
        isUploading = true;
        pgsDialog = new ProgressDialogFragment();
        pgsDialog.setKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Back, so the progress dialog cannot be dismissed while
                // isUploading holds; other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK && isUploading) {
                    return true;
                }
                return false;
            }
        });
        Bundle mBundle = new Bundle();
        mBundle.putString("tips", getString(R.string.exchanging));
        pgsDialog.setArguments(mBundle);

        pgsDialog.show(getSupportFragmentManager(),
                ProgressDialogFragment.class.getSimpleName());
        // The code is trimmed only after the emptiness check, so " AB12 " is sent as "AB12".
        shareCode = shareCode.trim();
        CmccWifiUtils.reportEvent(FavorableExchangeActivity.this,
                "favorable_code_get_click",
                new String[]{getString(R.string.share_receive_discount)});
        CmccWifiUtils.reportEventWithMap(
                FavorableExchangeActivity.this, "favorable_code_get_click", null);
        getmCMCCManager().upLoadShareCode("wlan.portal.example",
                FavorableExchangeActivity.this, FavorableExchangeActivity.this,
                shareCode);
        // The button stays disabled and grey until notifyEvent restores its selector background,
        // which prevents a second submit during the request.
        uploadBtn.setEnabled(false);
        uploadBtn.setBackgroundColor(getResources().getColor(android.R.color
                .darker_gray));
    }

    @Override
    public void notifyEvent(ShareRecordHelper.ShareEvent event, Object eventObj, boolean isSuccess) {
        // Cleared first so that Back works again as soon as any result arrives, before the handler
        // has run.
        isUploading = false;
        // Button changes are posted to mHandler because this callback may arrive off the main
        // thread. They run for every event type, including events that reach no case below.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                uploadBtn
                        .setBackgroundResource(R.drawable.dialog_confirm_button_selector);
                uploadBtn.setEnabled(true);
            }
        });
        switch (event) {
            case EVENT_UP_SHARE_CODE:
                // A null result, or an object that is not a ReturnShareModule, counts as failure
                // and shows the generic exchange-failed toast.
                if (eventObj != null && eventObj instanceof ReturnShareModule) {
                    returnModule = (ReturnShareModule) eventObj;
                    mHandler.sendEmptyMessage(MSG_EXCHANGE_CALLBACK);
                } else {
                    mHandler.sendEmptyMessage(MSG_EXCHANGE_FAILED);
                }
                break;

        }

    }

    /**
     * Allows state loss because the handler may run after the state was saved. Does nothing if no
     * upload was ever started.
     */
    public void dismissDialog() {
        if (pgsDialog != null) {
            pgsDialog.dismissAllowingStateLoss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareRecordHelper.getInstance(this).setCancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the dialog's key listener: while an upload is pending, Back is swallowed at
        // activity level as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && isUploading) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
