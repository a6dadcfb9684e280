/*
 * Collects a feedback text, a contact and at most one of four question choices, then hands a built
 * request to EventUploader on a background thread. onCreate wires the views, makes the four
 * checkboxes behave like radio buttons and sets a submit listener. That listener checks length and
 * emptiness, builds a RequestHeaderModule from the manager's cached state for the connected SSID,
 * and asks FeedbackHelper for the request string. The worker thread uploads at once when the
 * connection check returns 1 and otherwise stores the event. Two touch listeners drop quick
 * repeated presses on the text fields, and the activity closes itself whenever the manager is
 * missing.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.business.FeedbackHelper;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText ideaEditText;
    private EditText contactEditText;

    private CheckBox question1CheckBox;
    private CheckBox question2CheckBox;
    private CheckBox question3CheckBox;
    private CheckBox question4CheckBox;

    /**
     * Created in onCreate only after the manager check passes, so it stays null if the activity
     * finishes early.
     */
    private FeedbackHelper feedbackBusiness;

    private lastIdeaOnTouchListener mlastIdeaOnTouchListener = new lastIdeaOnTouchListener();
    private lastContactOnTouchListener mlastContactOnTouchListener = new lastContactOnTouchListener();

    /**
     * Time in milliseconds of the last touch event seen on each field; the touch listeners measure
     * the gap from it, and 0 means no touch yet.
     */
    private long lastIdeaTouchTime = 0;
    private long lastContactTouchTime = 0;
    private CMCCManager cmccManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.initWindow(this);
        setContentView(R.layout.feedback);
        ideaEditText = (EditText) findViewById(R.id.idea_edittxt);
        contactEditText = (EditText) findViewById(R.id.contact_information_edittxt);
        Button submitBtn = (Button) findViewById(R.id.submit);

        question1CheckBox = (CheckBox) findViewById(R.id.question1);
        question2CheckBox = (CheckBox) findViewById(R.id.question2);
        question3CheckBox = (CheckBox) findViewById(R.id.question3);
        question4CheckBox = (CheckBox) findViewById(R.id.question4);

        // Long-click is turned off on both fields, and together with the touch filters below this
        // keeps quick repeated presses from reaching the EditText.
        ideaEditText.setLongClickable(false);
        ideaEditText.setOnTouchListener(mlastIdeaOnTouchListener);

        contactEditText.setLongClickable(false);
        contactEditText.setOnTouchListener(mlastContactOnTouchListener);
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        // Without the application's manager nothing can be submitted, so the screen closes at
        // once; the return also skips creating feedbackBusiness and every listener below.
        if (cmccManager == null) {
            finish();
            return;
        }
        feedbackBusiness = new FeedbackHelper();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((LinearLayout) (findViewById(R.id.title_back)))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Checking any box unchecks the other three, so at most one is ever checked. Each
        // setChecked(false) re-enters a listener with isChecked false, which does nothing, so the
        // listeners cannot loop.
        question1CheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            question2CheckBox.setChecked(false);
                            question3CheckBox.setChecked(false);
                            question4CheckBox.setChecked(false);
                        }
                    }
                });
        question2CheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            question1CheckBox.setChecked(false);
                            question3CheckBox.setChecked(false);
                            question4CheckBox.setChecked(false);
                        }
                    }
                });
        question3CheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            question2CheckBox.setChecked(false);
                            question1CheckBox.setChecked(false);
                            question4CheckBox.setChecked(false);
                        }
                    }
                });
        question4CheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            question2CheckBox.setChecked(false);
                            question3CheckBox.setChecked(false);
                            question1CheckBox.setChecked(false);
                        }
                    }
                });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idea = ideaEditText.getText()
                        .toString().trim();
                String contact = contactEditText
                        .getText().toString().trim();

                // The limit counts trimmed characters: 501 shows the rewrite dialog and keeps the
                // screen open with nothing sent, while 500 passes.
                if (idea.length() > 500) {
                    CmccWifiUtils.showRewriteDialog(
                            FeedbackActivity.this, getString(R.string.tips),
                            getString(R.string.feedback_length_tips), true,
                            getString(R.string.ok), null, null).show();
                    ideaEditText.requestFocus();
                } else {
                    // Later checks overwrite earlier ones, but the listeners allow only one
                    // checked box, so question ends as one of "1" to "4" or stays empty.
                    String question = "";

                    if (question1CheckBox.isChecked()) {
                        question = "1";
                    }
                    if (question2CheckBox.isChecked()) {
                        question = "2";
                    }
                    if (question3CheckBox.isChecked()) {
                        question = "3";
                    }
                    if (question4CheckBox.isChecked()) {
                        question = "4";
                    }
                    // Either text or a chosen question is enough; submission stops with the dialog
                    // only when both are empty. The contact field is never required.
                    if (idea.length() <= 0 && question.length() <= 0) {
                        CmccWifiUtils
                                .showRewriteDialog(FeedbackActivity.this,
                                        getString(R.string.tips),
                                        getString(R.string.alert_feedback_empty),
                                        true, getString(R.string.ok), null, null).show();
                        return;
                    }

                    if (cmccManager != null) {
                        String ssid = WifiUtils.getConnectedSsid(FeedbackActivity.this);
                        // A cached org state for the current SSID is treated as logged in, and its
                        // phone number goes into the header; otherwise the header carries false
                        // and an empty number.
                        GovBusinessStatusModule mGovBusinessStatusModule = cmccManager
                                .getOrgStateCache().get(ssid);
                        boolean isLogin = false;
                        String phoneNum = "";
                        if (mGovBusinessStatusModule != null) {
                            isLogin = true;
                            phoneNum = mGovBusinessStatusModule
                                    .getPhone_num();
                        }
                        final RequestHeaderModule requesttHeaderModule =
                                RequestHeaderModule.initRequestHeader(
                                        FeedbackActivity.this, cmccManager.getCmccState()
                                                .isRoaming(), cmccManager.getMperferce(), ssid,
                                        isLogin, phoneNum);

                        // "6" is passed as a fixed argument to the request builder alongside the
                        // chosen question. When the result is null nothing is sent, but the screen
                        // still closes with the success toast.
                        final String request = feedbackBusiness.buildFeedbackRequest(question, "6", idea,
                                contact,
                                requesttHeaderModule);
                        if (request != null) {
                            // The network work runs on a new thread so the click returns at once;
                            // the runnable captures the final header and request.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Login states 11, 21 and 31 are grouped into one flag that is
                                    // passed to the connection check.
                                    boolean isVisotorOrAuthUser = cmccManager.getMperferce()
                                            .cmccs_login_state == 11 ||
                                            cmccManager.getMperferce()
                                                    .cmccs_login_state == 21 ||
                                            cmccManager.getMperferce()
                                                    .cmccs_login_state == 31;

                                    // 1 means the network is reachable
                                    if ((WifiUtils.getConnectionStatus(FeedbackActivity.this,
                                            isVisotorOrAuthUser)) == 1) {
                                        // The upload host is set on EventUploader before each
                                        // realtime upload; in the other branch saveEvent keeps the
                                        // request under the same service name instead of sending
                                        // it now.
                                        EventUploader.setUploadHost("wlan.portal.example");
                                        EventUploader.uploadRealtime(
                                                FeedbackActivity.this,
                                                requesttHeaderModule,
                                                "uploadCustQuestion.service",
                                                request
                                        );
                                    } else {
                                        EventUploader.saveEvent(FeedbackActivity.this,
                                                "uploadCustQuestion.service", request
                                        );
                                    }
                                }
                            }).start();
                        }
                    }
                    // The activity finishes and the success toast shows right after the thread
                    // starts, without waiting for the upload or its outcome.
                    FeedbackActivity.this.finish();
                    ToastUtil.showLongTip(FeedbackActivity.this, getString(R.string.feedback_success));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate check on every resume, so a screen resumed without a manager also
        // closes.
        if (cmccManager == null) {
            finish();
            return;
        }
    }

    /**
     * Consumes an ACTION_DOWN that arrives within 500 ms of the previous touch event on the idea
     * field. Every event updates the timestamp, including moves and ups, so a DOWN 300 ms after
     * the last UP is eaten. Returning false otherwise lets the EditText handle the touch normally.
     */
    class lastIdeaOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (System.currentTimeMillis() - lastIdeaTouchTime) < 500) {
                lastIdeaTouchTime = System.currentTimeMillis();
                return true;
            }
            lastIdeaTouchTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * The same 500 ms filter for the contact field, with its own timestamp so taps on one field
     * never block the other.
     */
    class lastContactOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (System.currentTimeMillis() - lastContactTouchTime) < 500) {
                lastContactTouchTime = System.currentTimeMillis();
                return true;
            }
            lastContactTouchTime = System.currentTimeMillis();
            return false;
        }
    }

    boolean sendPending = false;

}
