package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.business.FeedbackHelper;
import com.chinamobile.cmccwifi.datacollection.DataCollectionAgent;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {
    private EditText idea_edittxt;
    private EditText contact_information_edittxt;
    private Button submit;
    private FeedbackHelper feedbackHelper;
    private CheckBox question1;
    private CheckBox question2;
    private CheckBox question3;
    private CheckBox question4;

    private CMCCManager mCMCCManager;
    private boolean isUseUmeng;
    private long lastTouchTime1 = 0;
    private long lastTouchTime2 = 0;

    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);

        idea_edittxt = (EditText) findViewById(R.id.idea_edittxt);
        contact_information_edittxt = (EditText) findViewById(R.id.contact_information_edittxt);
        submit = (Button) findViewById(R.id.submit);
        question1 = (CheckBox) findViewById(R.id.question1);
        question2 = (CheckBox) findViewById(R.id.question2);
        question3 = (CheckBox) findViewById(R.id.question3);
        question4 = (CheckBox) findViewById(R.id.question4);

        idea_edittxt.setLongClickable(false);
        idea_edittxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (System.currentTimeMillis() - lastTouchTime1) < 500) {
                    lastTouchTime1 = System.currentTimeMillis();
                    return true;
                }
                lastTouchTime1 = System.currentTimeMillis();
                return false;
            }
        });

        contact_information_edittxt.setLongClickable(false);
        contact_information_edittxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (System.currentTimeMillis() - lastTouchTime2) < 500) {
                    lastTouchTime2 = System.currentTimeMillis();
                    return true;
                }
                lastTouchTime2 = System.currentTimeMillis();
                return false;
            }
        });

        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();

        if (mCMCCManager == null) {
            this.finish();
        } else {
            feedbackHelper = new FeedbackHelper();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
            title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            question1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        question2.setChecked(false);
                        question3.setChecked(false);
                        question4.setChecked(false);
                    }

                }
            });

            question2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        question1.setChecked(false);
                        question3.setChecked(false);
                        question4.setChecked(false);
                    }
                }
            });

            question3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        question2.setChecked(false);
                        question1.setChecked(false);
                        question4.setChecked(false);
                    }
                }
            });

            question4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        question2.setChecked(false);
                        question3.setChecked(false);
                        question1.setChecked(false);
                    }
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String idea = idea_edittxt.getText().toString().trim();
                    final String contact_information = contact_information_edittxt.getText().toString().trim();
                    if (idea.length() > 500) {
                        Utils.createDialogWithChoice(FeedbackActivity.this,
                                getString(R.string.tips),
                                getString(R.string.feedback_length_tips),
                                true, getString(R.string.ok), null, null).show();
                        idea_edittxt.requestFocus();
                        return;
                    }
                    String questionId = "";
                    if (question1.isChecked()) {
                        questionId = "1";
                    }
                    if (question2.isChecked()) {
                        questionId = "2";
                    }
                    if (question3.isChecked()) {
                        questionId = "3";
                    }
                    if (question4.isChecked()) {
                        questionId = "4";
                    }

                    if (idea.length() == 0 && (questionId.length() == 0)) {
                        String msg = getString(R.string.alert_feedback_empty);
                        Utils.createDialogWithChoice(
                                FeedbackActivity.this, getString(R.string.tips),
                                msg, true, getString(R.string.ok), null, null).show();
                        return;
                    }
                    if (mCMCCManager != null) {
                        String ssid = WLANUtils.getConnectedAP(FeedbackActivity.this);

                        boolean isOrg = false;
                        String orgPhoneNum = "";
                        final GovBusinessStatusModule govBusiness = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(ssid);
                        if (govBusiness != null) {
                            isOrg = true;
                            orgPhoneNum = govBusiness.getPhone_num();
                        }

                        final RequestHeaderModule header = RequestHeaderModule.initRequestHeader(FeedbackActivity.this,
                                mCMCCManager.getCmccState().isRoaming(),
                                mCMCCManager.getMperferce(),
                                ssid, isOrg, orgPhoneNum);

                        final String xmlStr = feedbackHelper.requestBuilder(questionId,
                                "6", idea, contact_information, header);
                        if (xmlStr != null) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isCMCC = false;
                                    if (mCMCCManager.getMperferce().cmccs_login_state == 11
                                            || mCMCCManager.getMperferce().cmccs_login_state == 21
                                            || mCMCCManager.getMperferce().cmccs_login_state == 31) {
                                        isCMCC = true;
                                    }
                                    int nedwrodeType = WLANUtils.isNetworkAvailable(FeedbackActivity.this, isCMCC);
                                    if (nedwrodeType == 1) {
                                        DataCollectionAgent.init("wlan.10086.cn");
                                        DataCollectionAgent.onEventRealtime(FeedbackActivity.this, header,
                                                "uploadCustQuestion.service", xmlStr);
                                    } else {
                                        DataCollectionAgent.onEvent(FeedbackActivity.this,
                                                "uploadCustQuestion.service", xmlStr);
                                    }
                                }
                            });
                            thread.start();
                        }
                    }

                    finish();
                    ToastUtil.showLong(FeedbackActivity.this, getString(R.string.feedback_success));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCMCCManager == null) {
            this.finish();
        } else {
            if (mCMCCManager != null) {
                isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
            }
            if (isUseUmeng) {
                MobclickAgent.onResume(this);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
}
