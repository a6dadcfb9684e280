/*
 * Screen for giving coins from the user's score to another phone number, showing the current
 * balance. The two input watchers enable the send button only for a plausible amount and an
 * 11-character number. Sends and score lookups run on worker threads through the application's
 * manager, which receives mHandler. The handler turns message codes 0–3 into the success dialog, a
 * failure toast, or an update to the balance label. After a successful transfer the balance is
 * queried again, so a progress dialog appears a second time.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.ScoreAgreementActivity;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.fragment.GivePresentCoinDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

public class GivePresentCoinActivity extends BaseActivity {

    public static final int GIVE_PRESENTCOIN_SUCCESS = 0;
    public static final int GIVE_PRESENTCOIN_FAIL = 1;
    private GivePresentCoinDialogFragment fragment;
    private EditText give_Coin, give_PhoneNum;
    private Button give_presentcoin_btn;
    private SessionInfo response;
    private CMCCManager mCMCCManager;
    private long lastTimeShareClick = 0;
    private ScoreInfoModule scoreModule;
    private ProgressDialogFragment pgsDialog;
    private TextView CoinNum;
    private TextView give_present_area;
    
    /**
     * Handles codes 0 and 1 for the transfer result and 2 and 3 for the score query. Each msg.obj
     * is cast to the type that code carries.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GIVE_PRESENTCOIN_SUCCESS:
                    response = (SessionInfo) msg.obj;
                    response.getStatus();
                    response.getMessage();
                    // The success dialog shows the amount and phone read from the input fields at
                    // the moment the reply arrives, not the values that were sent.
                    fragment = GivePresentCoinDialogFragment.newInstance(give_Coin.getText().toString(),
                            give_PhoneNum.getText().toString(), "转赠成功");
                    // Uses commitAllowingStateLoss because the reply can arrive after the
                    // activity's state has been saved.
                    getSupportFragmentManager().beginTransaction()
                            .add(fragment, GivePresentCoinDialogFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                    // 刷新积分查询
                    queryScoreInfo();
                    break;
                case GIVE_PRESENTCOIN_FAIL:
                    response = (SessionInfo) msg.obj;
                    if (response != null)
                        ToastUtil.showShortTip(GivePresentCoinActivity.this, response.getMessage());
                    break;

                case 2:
                    ScoreInfoXmlHandler responseHandler = (ScoreInfoXmlHandler) msg.obj;
                    scoreModule = responseHandler.getScoreInfo();
                    // Displays the score followed by the unit suffix and closes the progress
                    // dialog opened by queryScoreInfo.
                    CoinNum.setText(String.valueOf(scoreModule.getScore()) + "米");
                    if (pgsDialog != null)
                        pgsDialog.dismissAllowingStateLoss();
                    break;
                case 3:
                    if (pgsDialog != null)
                        pgsDialog.dismissAllowingStateLoss();
                    // On a failed lookup the label shows a failure text instead of a number.
                    CoinNum.setText("获取失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.give_present_coin);
        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        scoreModule = new ScoreInfoModule();
        initBackBtn();
        initView();
        // The send button stays disabled until both watchers see valid input, so the balance query
        // is the only request made at start.
        queryScoreInfo();

    }

    private void initView() {
        CoinNum = (TextView) findViewById(R.id.coin_num);
        give_Coin = (EditText) findViewById(R.id.give_coin_num);
        give_PhoneNum = (EditText) findViewById(R.id.phone_num);
        give_presentcoin_btn = (Button) findViewById(R.id.give_presentcoin);
        give_present_area = (TextView) findViewById(R.id.give_present_area);
        give_present_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GivePresentCoinActivity.this, ScoreAgreementActivity.class);
                String url = "http://wlan.example/cmcc/kf/zengsong-ex.html";
                intent.putExtra("help_url", url);
                // With CLEAR_TOP and SINGLE_TOP, an existing agreement screen on the stack is
                // reused instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        give_presentcoin_btn.setEnabled(false);
        give_presentcoin_btn
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_grey));

        give_presentcoin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String coin = give_Coin.getText().toString();
                String phone = give_PhoneNum.getText().toString();
                give_presentCoin(coin, phone);
            }
        });

        give_PhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading "0" empties the whole field, which fires this watcher again with empty
                // text before the check below runs.
                if (give_PhoneNum.getText().toString().startsWith("0")) {
                    give_PhoneNum.setText("");
                }
                // Enabled only when the phone field is exactly 11 characters and the amount is
                // non-empty and does not start with "0". For example, 11 digits and "50" enable
                // the button, while "05" is cleared and leaves it disabled.
                if (give_PhoneNum.getText().toString() != null
                        && !give_PhoneNum.getText().toString().equals("0") && !give_PhoneNum.getText()
                        .toString().equals("")
                        && !give_Coin.getText().toString().startsWith("0")
                        && give_Coin.getText().toString() != null
                        && !give_Coin.getText().toString().equals("0")
                        && !give_Coin.getText().toString().equals("")
                        && !give_Coin.getText().toString().startsWith("0")
                        && give_PhoneNum.getText().length() == 11) {
                    give_presentcoin_btn.setEnabled(true);
                    give_presentcoin_btn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_give_coin_selector));
                } else {
                    give_presentcoin_btn.setEnabled(false);
                    give_presentcoin_btn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_give_coin_grey));
                }
            }
        });

        give_Coin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher, so editing either field re-evaluates the same
                // condition.
                if (give_Coin.getText().toString().startsWith("0")) {
                    give_Coin.setText("");
                }
                if (give_Coin.getText().toString() != null
                        && !give_Coin.getText().toString().equals("0") && !give_Coin.getText()
                        .toString().equals("")
                        && !give_Coin.getText().toString().startsWith("0")
                        && give_PhoneNum.getText().toString() != null
                        && !give_PhoneNum.getText().toString().equals("0")
                        && !give_PhoneNum.getText().toString().equals("")
                        && !give_Coin.getText().toString().startsWith("0")
                        && give_PhoneNum.getText().length() == 11) {
                    give_presentcoin_btn.setEnabled(true);
                    give_presentcoin_btn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_give_coin_selector));
                } else {
                    give_presentcoin_btn.setEnabled(false);
                    give_presentcoin_btn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_give_coin_grey));
                }
            }
        });
    }

    private void give_presentCoin(final String coin, final String phone) {
        long currentTime = System.currentTimeMillis();
        // Drops a click that comes within 300 ms of the previous one, and still refreshes the
        // timestamp. Taps at 0, 200 and 400 ms send only the first, because each later tap is
        // under 300 ms from the one before it. The first tap always passes because the stamp
        // starts at 0.
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
            return;
        } else {
            Utils.setUpLoadWangDaParams(this, "click_give_presentcoin", "click_give_presentcoin");
            lastTimeShareClick = System.currentTimeMillis();

            // The manager call runs on a worker thread and reports back through mHandler with code
            // 0 or 1.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mCMCCManager != null)
                        mCMCCManager.queryPresentCoin(mHandler, coin, phone);
                }
            }).start();
        }

    }

    /**
     * Synchronized because it is called from onCreate and again from the success branch. Each call
     * opens a fresh progress dialog and overwrites pgsDialog, so only the newest one is dismissed
     * by codes 2 and 3.
     */
    public synchronized void queryScoreInfo() {
        pgsDialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tips", getString(R.string.please_wait));
        pgsDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(pgsDialog, ProgressDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    if (mCMCCManager != null) {
                        // Passes the fixed service endpoint and the handler; the reply comes back
                        // as code 2 or 3.
                        mCMCCManager.queryScore("203.0.113.56/ciss", mHandler);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the application's manager no request can be made, so the screen closes.
        if (mCMCCManager == null) {
            finish();
        }
    }

}
