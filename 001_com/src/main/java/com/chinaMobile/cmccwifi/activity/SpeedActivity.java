/*
 * Runs a download-speed test, shows each sample on an arc gauge, a text label and four usage
 * icons, and after a full run uploads the final speed with a location fix. The Handler drives each
 * run through messages 1, 2 and 0, and every sample posts the next step 500 ms later, so clearing
 * the message queue is enough to stop a run. isRunning, index, speedKb and progress are shared by
 * the handler, onClick and the view updates. A run starts from onCreate or from the button, but
 * only after checkNetworkAndStart accepts the connection. A completed run hands off to the
 * location client, whose listener sends the upload.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.ArcProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SpeedActivity extends Activity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView ssidText;
    private TextView speedText;
    private ImageView chatIcon;
    private TextView chatText;
    private ImageView internetIcon;
    private TextView internetText;
    private ImageView gameIcon;
    private TextView gameText;
    private ImageView videoIcon;
    private TextView videoText;
    private ArcProgressBar speedProgressBar;
    private TextView speedButton;
    private WlanServiceClient reporter;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private WifiManager wifiManager;
    /**
     * Captured once in initViews; reportLocation reads its SSID, so the upload carries the network
     * that was connected when the screen was created, not one joined later.
     */
    private WifiInfo wifiInfo;
    private String currentSsid;
    private boolean isRunning = true;//是否在开始测试中
    private CMCCManager cmccManager;
    /**
     * Number of samples already shown in the current run; it reaches 15 at the end of a full run
     * and goes back to 0 whenever a run ends or is stopped.
     */
    private int index = 0;
    /**
     * Gauge value for the latest sample, set by computeProgress and drawn by updateSpeedView.
     */
    private double progress;
    private LocationClient locationClient;
    /**
     * Latest result of WifiUtils.measureDownloadSpeed, which updateSpeedView treats as bytes per
     * second: below 1024 it prints B/s, and divided by 1024 it prints KB/s.
     */
    private double speedKb = 0;
    /**
     * Whole KB/s of the last sample of a completed run, for example 300000 becomes 292; the
     * location listener sends it with the upload.
     */
    private String speedKbText;
    /**
     * Created on the main thread, so every step runs there. Message 1 resets the gauge and
     * schedules message 2 after 500 ms, message 2 takes the first sample, and each sample posts
     * message 0 after 500 ms to show it and take the next one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isRunning = true;
                    speedButton.setText(getString(R.string.speed_end));
                    speedProgressBar.setProgress(0);
                    // The first sample waits half a second after the reset.
                    handler.sendEmptyMessageDelayed(2,500);
                    break;
                case 0:
                    updateSpeedView();
                    // Checked before the increment, so it only tests the fifteenth sample. A zero
                    // there ends the run with a no-internet tip and skips the location upload.
                    // Zero samples earlier in the run do not stop the loop.
                    if(index == 14 && speedKb==0){
                        ToastUtil.showShortTip(SpeedActivity.this,getString(R.string.speed_no_internet));
                        index = 0;
                        isRunning = false;
                        speedText.setText("0KB/s");
                        speedButton.setText(getString(R.string.speed_again));
                        return;
                    }
                    index++;
                    Log.i("demo","index = "+index);
                    // index runs from 1 to 14 here, so with the sample taken by message 2 a full
                    // run takes 15 samples.
                    if (index < 15) {
                        measureSpeedSample();
                    } else {
                        index = 0;
                        isRunning = false;
                        speedButton.setText(getString(R.string.speed_again));
                        // The uploaded figure is the last sample, not an average of the run.
                        speedKbText = "" + (int) (speedKb / 1024);
                        // The fix arrives asynchronously, and the upload happens in
                        // locationListener.
                        startLocationRequest();
                    }
                    break;
                case 2:
                    measureSpeedSample();
                    break;
            }
        }

    };
    /**
     * Must run before bindListeners and checkNetworkAndStart, which use these views and
     * cmccManager.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.back_btn);
        ssidText = (TextView) findViewById(R.id.tv_ssid);
        speedProgressBar = (ArcProgressBar) findViewById(R.id.arcProgressbar);
        speedText = (TextView) findViewById(R.id.tv_speed_num);
        chatIcon = (ImageView) findViewById(R.id.iv_chat);
        chatText = (TextView) findViewById(R.id.tv_chat);
        internetIcon = (ImageView) findViewById(R.id.iv_internet);
        internetText = (TextView) findViewById(R.id.tv_internet);
        gameIcon = (ImageView) findViewById(R.id.iv_game);
        gameText = (TextView) findViewById(R.id.tv_game);
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        videoText = (TextView) findViewById(R.id.tv_video);
        speedButton = (TextView) findViewById(R.id.btn_speed);
        // Every category starts greyed until the first sample is shown.
        updateIcons(0);

        reporter = new WlanServiceClient();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
    }


    /**
     * Writes the latest sample to the gauge and the label and picks an icon level. For example,
     * speedKb 300000 is about 292.97 KB/s, so the label reads 292KB/s and level 3 lights chat,
     * internet and game. 2000000 is about 1.91 MB/s, so it shows 1.9MB/s with all four lit.
     */
    private void updateSpeedView() {
        speedProgressBar.setProgress((float) progress);
        if (speedKb < 1024) {
            speedText.setText((int) speedKb + "B/s");
            updateIcons(0);
        } else if (speedKb / 1024 > 1024) {

            speedText.setText(roundToOneDecimal(speedKb / 1024 / 1024) + "MB/s");
            updateIcons(4);
        } else {
            speedText.setText( ((int)(speedKb/1024)) + "KB/s");
            // KB/s bands: up to 64 is level 1, up to 256 is level 2, up to 512 is level 3, and the
            // rest up to 1024 is level 4.
            if (speedKb / 1024 > 0 && speedKb / 1024 <= 64) {
                updateIcons(1);
            } else if (speedKb / 1024 > 64 && speedKb / 1024 <= 256) {
                updateIcons(2);
            } else if (speedKb / 1024 > 256 && speedKb / 1024 <= 512) {
                updateIcons(3);
            } else {
                updateIcons(4);
            }
        }
    }

    /**
     * Only a status of 1 from WifiUtils.getConnectionStatus starts a run. Any other value puts the
     * screen in the stopped state and shows a no-network tip.
     */
    private void checkNetworkAndStart() {
        int state = WifiUtils.getConnectionStatus(this, cmccManager.getCmccState().getmConnState().isConnected());
        if (state == 1) {
            handler.sendEmptyMessage(1);
        } else {
            isRunning = false;
            speedText.setText("0KB/s");
            speedButton.setText(getString(R.string.speed_again));
            ToastUtil.showShortTip(this, getString(R.string.no_available_network));
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_speed);
        initViews();
        bindListeners();
        // A test starts as soon as the screen opens if the network check passes.
        checkNetworkAndStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so the title follows the current network; an empty name shows
        // the speed_cmcc string.
        currentSsid = WifiUtils.getConnectedSsid(this);
        if (!TextUtils.isEmpty(currentSsid)) {
            ssidText.setText(currentSsid);
        } else {
            ssidText.setText(R.string.speed_cmcc);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_speed:
                // isRunning decides what the button does: while a run is active it stops it, and
                // otherwise it starts a new one.
                if (isRunning) {
                    isRunning = false;
                    index = 0;
                    // Dropping every queued message ends the sampling loop, because each sample
                    // only continues through a posted message. A location request that was already
                    // made is not cancelled.
                    handler.removeCallbacksAndMessages(null);
                    updateIcons(0);
                    speedProgressBar.setProgress(0);
                    speedText.setText("0KB/s");
                    speedButton.setText(getString(R.string.speed_again));
                    CommonHelper.getInstance().recordEvent(this,"speed_end_click","",null);
                } else {
                    // The label is set before the check, and the check puts back the restart label
                    // if the network is unavailable.
                    speedButton.setText(getString(R.string.speed_end));
                    checkNetworkAndStart();
                }
                break;
        }
    }

    /**
     * Runs inside handleMessage on the main thread, so the UI waits for
     * WifiUtils.measureDownloadSpeed to return before the next step is posted 500 ms later.
     */
    private void measureSpeedSample() {
        speedKb = WifiUtils.measureDownloadSpeed();
        // The gauge gets the speed in KB/s with blocks of 30.
        progress = computeProgress((speedKb / 1024) , 30);
        Log.i("demo","speedProgress = "+progress);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Formats the number to one decimal and parses it back: 1.46 becomes the text "1.5 " and then
     * 1.5. Locale.US keeps the point as the decimal separator so Double.parseDouble accepts it,
     * and parseDouble ignores the trailing space that the pattern adds.
     */
    public double roundToOneDecimal(Double number) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(decimalFormat.format(number));
    }

    /**
     * 0：none
     * 1：low
     * 2：general
     * 3：fast
     * 4：super fast
     */
    private void updateIcons(int type) {
        // Each level lights one more category in the order chat, internet, game, video and greys
        // the rest. Values outside 0 to 4 change nothing.
        switch (type) {
            case 0:
                chatIcon.setImageResource(R.drawable.icon_chat_n);
                chatText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                internetIcon.setImageResource(R.drawable.icon_cable_internet_n);
                internetText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                gameIcon.setImageResource(R.drawable.icon_game_n);
                gameText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                videoIcon.setImageResource(R.drawable.icon_video_n);
                videoText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                break;
            case 1:
                chatIcon.setImageResource(R.drawable.icon_chat_h);
                chatText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                internetIcon.setImageResource(R.drawable.icon_cable_internet_n);
                internetText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                gameIcon.setImageResource(R.drawable.icon_game_n);
                gameText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                videoIcon.setImageResource(R.drawable.icon_video_n);
                videoText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                break;
            case 2:
                chatIcon.setImageResource(R.drawable.icon_chat_h);
                chatText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                internetIcon.setImageResource(R.drawable.icon_cable_internet_h);
                internetText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                gameIcon.setImageResource(R.drawable.icon_game_n);
                gameText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                videoIcon.setImageResource(R.drawable.icon_video_n);
                videoText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                break;
            case 3:
                chatIcon.setImageResource(R.drawable.icon_chat_h);
                chatText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                internetIcon.setImageResource(R.drawable.icon_cable_internet_h);
                internetText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                gameIcon.setImageResource(R.drawable.icon_game_h);
                gameText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                videoIcon.setImageResource(R.drawable.icon_video_n);
                videoText.setTextColor(ContextCompat.getColor(this, R.color.color_606262));
                break;
            case 4:
                chatIcon.setImageResource(R.drawable.icon_chat_h);
                chatText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                internetIcon.setImageResource(R.drawable.icon_cable_internet_h);
                internetText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                gameIcon.setImageResource(R.drawable.icon_game_h);
                gameText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                videoIcon.setImageResource(R.drawable.icon_video_h);
                videoText.setTextColor(ContextCompat.getColor(this, R.color.color_329af3));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending samples so that no queued message updates views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the speed and the coordinates, which may be null, together with the phone's line
     * number and the SSID saved in wifiInfo. A success reply is only logged, and errors are
     * ignored.
     */
    private void reportLocation(String stringSpeed,String longitude,String latitude) {
        String mobile = ((TelephonyManager)getApplicationContext().getSystemService
                (Context.TELEPHONY_SERVICE)).getLine1Number();
        String ssid = wifiInfo.getSSID();
        reporter.uploadClientInfo("3",
                "CMCCWLAN",
                stringSpeed,
                CMCCApplication.getContext(),
                mobile,
                ssid,
                telephonyManager,
                longitude,
                latitude,
                new WlanServiceClient.Listener() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil2.logInfo("speed", "上报返回:" + result);
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });

    }
    /**
     * startLocationRequest calls this only while locationClient is null and then registers the
     * listener, so the client and its listener are set up once.
     */
    public void initLocationClient(){
        //声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); //可选，默认gcj02，设置返回的定位结果坐标系
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        LogUtil2.logInfo("location1",  "5) BDLocation init mlocation : Lat: " + "" + " Lng: " );
    }

    /**
     * Each fix it receives triggers one upload of speedKbText. If the location is null, the upload
     * still goes out with null coordinates.
     */
    BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation!= null){
                Log.i("aa", "-- Lat: " + bdLocation.getLatitude() + " Lng: " + bdLocation.getLongitude());
                reportLocation(speedKbText, String.valueOf(bdLocation.getLongitude()),
                        String.valueOf(bdLocation.getLatitude()));
            } else{
                reportLocation(speedKbText, null,
                        null);
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    };

    /**
     * The first completed run creates the client. Later runs reuse it, asking a started client for
     * a new fix or starting a stopped one.
     */
    private void startLocationRequest() {
        if (locationClient == null) {
            initLocationClient();
            locationClient.registerLocationListener(locationListener);
        }
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    /**
     * Maps KB/s onto the arc in six bands of blockAngle each: 0–256, 256–512, 512–1024, 1024–2048,
     * 2048–4096 and 4096–10240. Inside a band the result is speed divided by the band's upper
     * bound, times blockAngle, plus one blockAngle for each band below. For example, 300 KB/s with
     * 30 gives 300/512*30+30, about 47.6. Values above 10240, and negative values, return 180.
     */
    public double computeProgress(double speed, double blockAngle) {
        if (speed >= 0 && speed <= 256) {
            return speed / 256 * blockAngle;
        } else if (speed > 256 && speed <= 512) {
            return speed / 512 * blockAngle + blockAngle * 1;
        } else if (speed > 512 && speed <= 1024) {
            return speed / 1024 * blockAngle + blockAngle * 2;
        } else if (speed > 1024 && speed <= 2048) {
            return speed / 2048 * blockAngle + blockAngle * 3;
        } else if (speed > 2048 && speed <= 4096) {
            return speed / 4096 * blockAngle + blockAngle * 4;
        } else if (speed > 4096 && speed <= 10240) {
            return speed / 10240 * blockAngle + blockAngle * 5;
        } else {
            return 180;
        }
    }
}
