/*
 * Shows the user's score in 米币 and links to the ways of earning it: check-in, the novice offer
 * wall, the lucky draw, the exchange record and an explanation page. Each resume calls queryScore,
 * which shows a progress dialog and asks CMCCManager on a worker thread to fetch the score,
 * passing messageHandler. The handler updates the views on the main thread. Code 2 posts the score
 * on EventBus, code 3 shows failure text with a retry link, and codes 101 and 102 show check-in
 * results. All entries share one lastClickTime to ignore taps that come within 300 ms of the
 * previous one.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ScoreNumber;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.StrUtil;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class ExchangeScoreActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout noviceLayout = null;
    private LinearLayout checkInLayout = null;
    private ImageView noviceGiftImage;
    private ImageView noviceGiftGrapImage;
    private CMCCManager cmccManager;
    /**
     * Shared by every throttled entry, so a tap on one entry can block a quick tap on another.
     */
    private long lastClickTime = 0l;     // click buffer
    private  ProgressDialogFragment progressDialog;  // progress dialog
    private ScoreInfoModule scoreInfo = null;  // score info
    private TextView myScoreText, scoreNumberText, myScoreFailText, myScoreAreaText;  // score display views
    /**
     * "1" once the novice gift has been tapped, read from preferences in onCreate; any other value
     * leaves the unopened gift image showing.
     */
    private String scoreBottomFlag;
    /**
     * One dialog reused for both check-in outcomes; each result sets fresh arguments before
     * showing it.
     */
    private CheckinDialogFragment checkinDialog;   // checkin dialog
    private String userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_exchange_score);

        // The connected SSID, sent along with click events.
        userAccount = WifiUtils.getConnectedSsid(this);
        cmccManager = ((CMCCApplication) getApplicationContext()).getCmccManager();
        checkinDialog = new CheckinDialogFragment();
        scoreInfo = new ScoreInfoModule();
        scoreBottomFlag = SharedPrefs.getString(this, 
                "share_prefer_get_score_bottom", "");
        String prefit = SharedPrefs.getString(this, 
                "share_prefer_check_in_time_score", "");
        // Only the day of the month is stored, e.g. "5" on the 5th, and it is rewritten whenever
        // it differs; the 5th of the next month therefore compares equal.
        String cfixit = Integer.toString(Calendar.getInstance().get(
                Calendar.DAY_OF_MONTH));
        if (!cfixit.equals(prefit))
            SharedPrefs.putString(this, 
                    "share_prefer_check_in_time_score", cfixit);

        initViews();
        initBackBtn();
        // The wall number is shown through StrUtil.maskPhone rather than in full.
        String wallNumber = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        scoreNumberText.setText(StrUtil.maskPhone(wallNumber));
    }
    
    // initialize view
    private void initViews() {
        WifiUtils.getConnectedSsid(this);
        
        RelativeLayout backgroundImage = (RelativeLayout) findViewById(R.id.img_exchange_score_background);
        backgroundImage.setBackgroundResource(R.drawable.exchange_score_background);

        noviceGiftImage = (ImageView) findViewById(R.id.activities_novice_present);
        noviceGiftGrapImage = (ImageView) findViewById(R.id.activities_novice_present_grap);

        LinearLayout luckDraw = (LinearLayout) findViewById(R.id.luck_draw);
        luckDraw.setOnClickListener(this);

        checkInLayout = (LinearLayout) findViewById(R.id.check_in);
        checkInLayout.setOnClickListener(this);

        noviceLayout = (LinearLayout) findViewById(R.id.novice_present);
        noviceLayout.setOnClickListener(this);

        TextView score_area = (TextView) findViewById(R.id.score_area);
        // The underline makes the text read as a link; anti-aliasing is set again because setFlags
        // replaces every paint flag, including the one set by default.
        score_area.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        score_area.getPaint().setAntiAlias(true);
        score_area.setOnClickListener(this);
        
        TextView scoreRecord = (TextView) findViewById(R.id.exchange_score_record);
        scoreRecord.setOnClickListener(this);
        
        myScoreText = (TextView) findViewById(R.id.my_exchange_score);
        scoreNumberText = (TextView) findViewById(R.id.exchange_score_number);
        myScoreFailText = (TextView) findViewById(R.id.my_exchange_score_fail);
        myScoreFailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        myScoreFailText.getPaint().setAntiAlias(true);

        // Tapping the failure text runs queryScore again through onClick.
        myScoreFailText.setOnClickListener(this);
        myScoreAreaText = (TextView) findViewById(R.id.my_exchange_score_area);

    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; ids not listed are ignored.
        switch (v.getId()) {
        case R.id.score_area:
            onScoreAreaClick();
            break;
        case R.id.check_in:
            onCheckIn();
            break;
        case R.id.novice_present:
            onNovicePresent();
            break;
        case R.id.luck_draw:
            onLuckyDrawClick();
            break;
        case R.id.exchange_score_record:
            onExchangeRecord();
            break;
        case R.id.my_exchange_score_fail:
            queryScore();
            break;
        }

    }
    
    private void onCheckIn() {

        // Check-in needs an account stored for the connected SSID; without one the user gets a
        // toast and nothing opens.
        String wifi = WifiUtils.getConnectedSsid(this);
        if (AccountProvider.getInstance(getApplication()).resolveAccountBySsid(wifi) == null) {
            ToastUtil.showShortTip(this, getString(R.string.no_account_tips));
            return;
        }
        
        // Here lastClickTime changes only when a tap is rejected, so an accepted check-in tap does
        // not start a new 300 ms window.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            
            lastClickTime = System.currentTimeMillis();
            return;
        }

        Intent intent = new Intent(this, UserSignInDateActivity.class);
        startActivity(intent);
    
    }

    private void onNovicePresent() {

        // The first tap saves the flag and swaps in the opened-gift image; the field is not
        // updated, so later taps repeat this block with the same result.
        if (!scoreBottomFlag.equals("1")) {
            SharedPrefs.putString(this, 
                    "share_prefer_get_score_bottom", "1"); 
            noviceLayout.bringToFront();
            noviceGiftImage.setVisibility(View.GONE);
            noviceGiftGrapImage.setVisibility(View.VISIBLE);
        }

        if (System.currentTimeMillis() - lastClickTime < 300) {
            
            lastClickTime = System.currentTimeMillis();
            return;
        }
        
        // The click is reported before the offer wall opens with ActivityType 1 in its extras.
        CmccWifiUtils.reportEvent(this,
                "newhand_earnmibi_click", new String[] {
                    userAccount
                });
        
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(this, OfferWallActivityNew.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("ActivityType", 1);
        intent.putExtras(mBundle);
        startActivity(intent);
       
    }

    private void onExchangeRecord(){

        if (isClickTooFrequent()) {
            return;
        }
        Intent intent = new Intent(this, MyGetCoinActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);

    }

    // check if click is too frequent
    private boolean isClickTooFrequent() {

        // Restarts the window on every call, so steady fast tapping keeps being refused. With taps
        // at 0, 200, 400 and 800 ms, only 0 and 800 pass: 400 is refused because it is 200 ms
        // after the refused tap at 200.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Called from onResume and from the retry text, so each call makes and shows a new progress
     * dialog. An earlier dialog still in the field is dismissed first.
     */
    public synchronized void queryScore() {

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        progressDialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tips", getString(R.string.please_wait));
        progressDialog.setArguments(bundle);
        progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());

        // The query runs on a new thread so the main thread stays free; its result reaches the
        // screen as a message to messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (messageHandler != null) {
                    if (cmccManager != null) {
                        cmccManager.queryScore(Constant.scoreHost, messageHandler);
                    }
                } else {
                    updateScoreView(false);
                }
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so every case may touch views. msg.obj depends
     * on the code: a CheckinModule for 101, a SessionInfo or null for 102, and a
     * ScoreInfoXmlHandler for 2.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case 101:
                // checkin success
                CheckinModule checkedModule = (CheckinModule) msg.obj;
                Bundle checkinBundle = new Bundle();
                checkinBundle.putSerializable("checkinMoudle", checkedModule);
                checkinBundle.putInt("ClickID", checkInLayout.getId());
                checkinDialog.setArguments(checkinBundle);
                checkinDialog.show(getSupportFragmentManager(), "checkinSuccess");
                break;
            case 102:

                if (msg.obj != null) {
                    SessionInfo sessionInfo = (SessionInfo) msg.obj;
                    // already checked in
                    if (sessionInfo.getStatus() == 4101) {
                        // Status 4101 wraps the session's message in a CheckinModule and shows it
                        // in the same dialog as a success. Other statuses and a null result
                        // re-enable the check-in entry so the user can tap again.
                        CheckinModule checkinModule = new CheckinModule();
                        checkinModule.setCheckinedInfo(sessionInfo.getMessage());
                        Bundle alreadyCheckedInBundle = new Bundle();
                        alreadyCheckedInBundle.putSerializable("checkinMoudle", checkinModule);
                        alreadyCheckedInBundle.putInt("ClickID", checkInLayout.getId());
                        checkinDialog.setArguments(alreadyCheckedInBundle);
                        checkinDialog.show(getSupportFragmentManager(), "checkinSuccess");
                    } else { 
                        ToastUtil.showLongTip(ExchangeScoreActivity.this, 
                                getString(R.string.activities_check_in_fail));
                        checkInLayout.setEnabled(true);
                    }
                } else { 
                    ToastUtil.showShortTip(ExchangeScoreActivity.this,
                            getString(R.string.score_no_internet));
                    checkInLayout.setEnabled(true);
                }
                break;
            case 2:

                ScoreInfoXmlHandler scoreInfoXmlHandler = (ScoreInfoXmlHandler) msg.obj;

                // scoreInfo is replaced before updateScoreView reads it, and the score is posted
                // as a ScoreNumber for any EventBus subscriber.
                scoreInfo = scoreInfoXmlHandler.getScoreInfo();
                ScoreNumber scoreNumber = new ScoreNumber(scoreInfo.getScore());
                EventBus.getDefault().post(scoreNumber);
                updateScoreView(true);
                break;

            case 3:

                updateScoreView(false);
                break;
            }
        }
    };

    // update view
    private void updateScoreView(boolean state) {

        // On success the score shows the number followed by 米币, so 120 becomes "120米币". On failure
        // the score is hidden and the underlined retry text is shown. Either way the dialog opened
        // by queryScore is dismissed.
        if (state) {
            
            myScoreAreaText.setVisibility(View.VISIBLE);
            myScoreAreaText.setText(getString(R.string.exchangescore_area));
            myScoreFailText.setVisibility(View.GONE);
            myScoreText.setVisibility(View.VISIBLE);
            myScoreText.setText(String.valueOf(scoreInfo.getScore()) + "米币");
            
        } else {
            
            myScoreText.setVisibility(View.GONE);
            myScoreAreaText.setVisibility(View.VISIBLE);
            myScoreAreaText.setText(getString(R.string.score_area_fail));
            myScoreFailText.setVisibility(View.VISIBLE);
        }

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    // handle score area click
    private void onScoreAreaClick() {

        if (isClickTooFrequent()) {
            return;
        }

        CmccWifiUtils.reportEvent(this,
                "whatismibi_earnmibi_click", new String[] {
                    userAccount
                });
        
        Intent intent = new Intent(this, ScoreAgreementActivity.class);
        intent.putExtra("help_url", "http://portal.example/kf/mibi-ex.html");
        // These flags reuse a ScoreAgreementActivity already in the task, clearing activities
        // above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    // luck draw click handler
    private void onLuckyDrawClick() {

        if (isClickTooFrequent()) {
            return;
        }

        CommonHelper.getInstance().recordEvent(this, "lucky_disc_earnmibi_click", userAccount, null);
        Intent intent = new Intent(this, LuckyTurntableActivity.class);
        startActivity(intent);
        
    }
    
    @Override
    protected void onResume() {

        super.onResume();
        
        if (cmccManager == null) {
            
            finish();
        }

        // Restores the opened-gift image from the flag read in onCreate.
        if (scoreBottomFlag.equals("1")) {
            noviceLayout.bringToFront();
            noviceGiftImage.setVisibility(View.GONE);
            noviceGiftGrapImage.setVisibility(View.VISIBLE);
        }
        
        if (cmccManager != null && !cmccManager.getMperferce().ischeckin) { 
            // if checkin feature is disabled
            checkInLayout.setVisibility(View.GONE);
        }
        
        // The score is fetched again on every resume, so returning from the lucky draw or offer
        // wall shows the current value.
        queryScore();
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();
    
    }
       
}
