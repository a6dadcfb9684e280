/*
 * Drives the status screen for a free-access Wi-Fi connection: it shows login progress, remaining
 * time, a sponsored banner and a list of recommended apps. It also handles disconnecting and
 * opening or downloading the promoted apps. Lifecycle hooks and the overridden hooks of
 * ConnectStatusControler switch the UI between logging in, online, recommendation and disconnected
 * states, mostly by reading the inherited loginState. Server and network work runs on plain
 * threads, which report back through uiHandler so that the widgets change only on the thread that
 * created that handler. The recommendation list is redrawn from the content provider by
 * syncSsidFileInfo, both on resume and whenever the server has pushed a fresh list. The threads it
 * starts are kept in imageThreads and requestThread so that logout can interrupt them.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.business.RecommendIconCache;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RecommendAppDownloader;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreeConnectStatusActivity extends ConnectStatusControler
{
    /**
     * Log tag for this screen. It is kept separate from any tag the superclass may define.
     */
    private String TAG2 = "FreeConnectStatusActivity";

    Animation loadingAnim;

    /**
     * Set in initViews from cmccManager's org SSID cache. Every provider query and delete for
     * recommended apps passes it, so the same SSID can map to separate stored lists.
     */
    boolean orgSsidCached;

    /**
     * waitLayout holds the placeholder text shown until recommendations exist.
     * recommendAppAdapterLayout is the container whose rows and dividers are rebuilt by
     * syncSsidFileInfo.
     */
    private LinearLayout waitLayout, recommendAppLayout, recommendAppAdapterLayout,
            loginingLayout;

    /**
     * timeLeftText carries the status sentence. freeTimingText carries the remaining-time string,
     * which refreshSecurity later parses back as H:M:S.
     */
    private TextView loginingText, timeLeftText, freeTimingText;

    /**
     * Frame animation taken from the logo ImageView in initViews. It is null before initViews runs
     * and after onDestroy, which is why every start and stop call checks it first.
     */
    private AnimationDrawable loadingDrawable;

    private Button disconnectButton;

    /**
     * Background thread started by clearLoginUi for the recommendation request. Only the most
     * recent one is kept, and logout interrupts it if it is still alive.
     */
    private Thread requestThread;

    /**
     * Content length in bytes, as reported by the last successful downloadFile response.
     * startDownload reads it to fill in the size shown for the download.
     */
    private int fileSize;

    /** 上一次按下断开按钮的时间 */
    private long lastTouchTime = 0;

    /** 图片下载线程表 */
    private List<Thread> imageThreads = new ArrayList<Thread>();

    /** 推荐图标缓存 */
    private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    public int statusCode = 0;

    /**
     * Created as a field initializer with no Looper argument, so it binds to the looper of the
     * thread constructing the activity. Background threads post and send here so that UI work
     * lands on that thread. The same handler is also passed to RecommendAppDownloader.download;
     * this switch ignores any what value other than 1, 2 and 3.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // what 2 carries a String in obj and replaces the placeholder text in the wait layout,
            // for example the "no data" or "update failed" messages from clearLoginUi.
            case 2:
                ((TextView) findViewById(R.id.wait_text)).setText((String) msg.obj);
                break;
            // what 1 rebuilds the recommendation rows from the provider. It is sent after a
            // successful server refresh and when the recommendation stage starts.
            case 1:
                syncSsidFileInfo();
                break;
            // what 3 opens currentUrl in the in-app web view. downloadFile sends it when the
            // response is not 200 or when the content type is a known MIME type that is not a
            // recognized download suffix.
            case 3:
                CmccWifiUtils.openWebviewActivity(FreeConnectStatusActivity.this,currentUrl);
                break;
            }
        };
    };
    
    
    /**
     * @Fields currentUrl : 当前正在点击的下载地址url
     */
    private String currentUrl = "";

    /** 下载文件名 */
    private String downloadFileName = "";

    /**
     * @Description: 刷新时间显示
     */
    @Override
    protected void updateTimeDisplay(String formatTime, boolean doStart3GMeter, boolean doStartMeter)
    {
        // The remaining time is shown only when loginState is neither 0 (failed) nor 1
        // (recommendation stage). An empty or null string leaves the previous text in place, and
        // the two meter flags are not used here.
        if (loginState != 0 && loginState != 1)
        {
            if (formatTime != null && formatTime.length() > 0)
            {
                timeLeftText.setText("剩余时长");
                freeTimingText.setVisibility(View.VISIBLE);
                freeTimingText.setText(formatTime);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil2.logInfo(TAG2, "onCreate()");
    }

    /**
     * Intentionally empty hook; all view setup happens in initViews.
     */
    @Override
    protected void onInitialized(){
    }

    /**
     * Pending what 2 messages are dropped so that a late server reply does not write into the wait
     * text of a destroyed screen. logout then interrupts the request and icon threads, and the
     * banner and icon bitmaps are released from the map.
     */
    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(TAG2, "onDestroy");
        super.onDestroy();
        uiHandler.removeMessages(2);
        logout();
        if(loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
        if(imageCache != null && imageCache.size() > 0){
            imageCache.clear();
        }
    }

    /**
     * Back is consumed (true) while a login or operation is in progress, so it does nothing then.
     * Otherwise the result is false, which leaves the key unconsumed and skips the superclass
     * handling for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //正在登录或操作时,屏蔽按钮事件
            return isLoggingIn || isOperating;
            
        }else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The list is re-read from the provider on every resume. releaseLoginWait and the scroll reset
     * are posted, so they run after the current message finishes, once the rebuilt rows are in the
     * layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncSsidFileInfo();
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                releaseLoginWait();
                if(scrollView!=null){
                    scrollView.scrollTo(0,0);
                }
            }
        });
        LogUtil2.logInfo(TAG2, "onResume()");
    }

    /**
     * 根据图片大小及屏幕宽高计算出放大比率
     * @param bitmap
     * @return
     */
    private double calcImageScale(Bitmap bitmap) {
        // Picks the smaller of the width and height ratios so the banner fits both limits. For
        // example, take a 1080x1920 screen where the 60 dp padding converts to 180 px: the limits
        // are 900 by 1920. A 600x400 image then gives 1.5 for width and 4.8 for height, so the
        // result is 1.5, which yields a 900x600 view.
        double bitmapWidth = bitmap.getWidth();
        double bitmapHeight = bitmap.getHeight();
        DisplayMetrics dm = CmccWifiUtils.getDisplayMetrics(this);
        float padding_with = 60;
        double IMAGE_MAX_WIDTH = dm.widthPixels - CmccWifiUtils.dpToPx(this, padding_with);
        double IMAGE_MAX_HEIGHT = dm.heightPixels;
        double widthScale = IMAGE_MAX_WIDTH / bitmapWidth;
        double heightScale = IMAGE_MAX_HEIGHT / bitmapHeight;
        if (widthScale < heightScale) {
            return widthScale;
        } else {
            return heightScale;
        }
    }
    
    /**
     * @Title: downloadFile
     * @param url
     * @return void
     */
    private void downloadFile(final String url) {
        // Runs on a worker thread started from the banner click. currentUrl is stored first
        // because the what 3 handler reads it to open the web view.
        currentUrl = url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            connection.setConnectTimeout(5000);
            // Only a 200 response is inspected. Any other code falls back to the web view through
            // what 3.
            if (connection.getResponseCode() == 200) {
                setFileSize(connection.getContentLength());
                String type = connection.getContentType();
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // The decision runs in a fixed order: a recognized file suffix downloads directly;
                // a content type unknown to MimeTypeMap is treated as an attachment; a known type
                // opens in the web view. isDownloadableFile also sets downloadFileName as a side
                // effect, which startDownload then uses.
                if (isDownloadableFile(url)) {
                    startDownload(url);
                } else if (!mimeTypeMap.hasMimeType(type)) {
                    saveAttachment(url, connection);
                } else {
                    uiHandler.sendEmptyMessage(3);
                }
            } else {
                uiHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortTip(FreeConnectStatusActivity.this, "当前网络较差,请重试");
                }
            });
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @Title: saveAttachment
     * @param url
     * @param connection
     * @return void
     */
    private void saveAttachment(String url, HttpURLConnection connection) {
        // Without a Content-Disposition header there is no file name to use, so the URL opens in
        // the web view instead of downloading.
        String customFileName = connection.getHeaderField("Content-Disposition");
        if (!TextUtils.isEmpty(customFileName)){
            // Skips the 8 letters of "filename" plus the two characters after it, and drops the
            // final character. For example, in attachment; filename="a.apk", "filename" starts at
            // 12, so the start is 22 and the name taken is a.apk without the closing quote.
            int start = customFileName.indexOf("filename") + 10;
            int end = customFileName.length() -1 ;
            String subStrName = customFileName.substring(start, end);
            String realFileName = "";
            try {
                // The header text is turned back into its raw bytes as ISO-8859-1 and then decoded
                // as GB2312. This recovers Chinese file names sent as unencoded bytes. If decoding
                // fails, the name stays empty.
                realFileName = new String(subStrName.getBytes("ISO-8859-1"),"GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            downloadFileName = realFileName;
            startDownload(url);
        }else {
            CmccWifiUtils.openWebviewActivity(FreeConnectStatusActivity.this, url);
        } 
    }
    
    /**
     * @return boolean
     */
    private boolean isDownloadableFile(String url) {
        // String.split drops trailing empty strings, so a URL ending in "/" yields the previous
        // path segment rather than an empty one. For example, in a URL ending "/dir/", the segment
        // examined is dir.
        String[] split = url.split("/");
        String lastFileName = split[split.length - 1];
        if (lastFileName == null || !lastFileName.contains(".")) {
            return false;
        }
        // Both cuts use the first dot. For example, app.v2.apk gives the suffix v2.apk and the
        // name app, and only that suffix is checked by CmccWifiUtils.isUrlSuffix.
        int startIndex = lastFileName.indexOf(".") + 1;
        int stopIndex = lastFileName.length();
        String suffixName = lastFileName.substring(startIndex, stopIndex);
        int startIndex2 = 0;
        int stopIndex2 = lastFileName.indexOf(".");
        String realFileName = lastFileName.substring(startIndex2, stopIndex2);
        downloadFileName = realFileName;
        return CmccWifiUtils.isUrlSuffix(suffixName,FreeConnectStatusActivity.this);
    }

    /**
     * @Title: startDownload
     * @param url
     * @return void
     */
    private void startDownload(final String url) {
        // Wraps an arbitrary URL as a recommended-app record so that RecommendAppDownloader can
        // handle it. The name comes from downloadFileName, which isDownloadableFile or
        // saveAttachment must have set just before.
        RecommendAppInfoModule module = new RecommendAppInfoModule();
        module.setAppName(downloadFileName);
        module.setAppDownloadUrl(url);
        // Bytes are converted to megabytes as a decimal string, for example 5,242,880 becomes
        // "5.0". This matches the "M" suffix that list rows append to the size.
        module.setAppFileSize(String.valueOf(fileSize * 1.0 / 1024.0 / 1024.0));
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.download_notification_icon);
        RecommendAppDownloader.getInstance(FreeConnectStatusActivity.this).download(module, icon, uiHandler);
    }

    @Override
    protected void initViews() {
        // Called by the superclass to build the screen. The later steps depend on ssid,
        // cmccManager and wifiManager, which it provides.
        setContentView(R.layout.free_connect);
        CmccWifiUtils.logMessage("FreeConnectStatusActivity  createUI");
        clearSession();
        
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        loadingAnim.setInterpolator(new LinearInterpolator());
        
        loginingLayout = (LinearLayout) findViewById(R.id.logining_linear);
        ImageView animImageView = (ImageView) findViewById(R.id.logo_animation);
        animImageView.setImageResource(R.drawable.logo_animation);
        // The drawable is only kept here. lockLoginUi, refreshConnectState and the various stop
        // paths start and stop it.
        loadingDrawable = (AnimationDrawable)animImageView.getDrawable();
        
        loginingText = (TextView) findViewById(R.id.logining_text);
        TextView title = (TextView) findViewById(R.id.title_back);
        disconnectButton = (Button) findViewById(R.id.disconnect_btn);
        timeLeftText  = (TextView) findViewById(R.id.time_left);
        freeTimingText  = (TextView) findViewById(R.id.free_timing);
        freeTimingText.getPaint().setFakeBoldText(true);
        ImageView adImageView = (ImageView) findViewById(R.id.ad_image);
        waitLayout = (LinearLayout) findViewById(R.id.wait_linear);
        recommendAppLayout = (LinearLayout) findViewById(R.id.recommend_app_layout);
        recommendAppAdapterLayout = (LinearLayout) findViewById(R.id.recommend_app_adapter_layout);
        
        // Must be computed before the phone lookup and before any recommendation query below,
        // since both branch on it.
        orgSsidCached = cmccManager.getOrgSsidCache().containsKey(ssid);
        
        accountPhone = getIntent().getStringExtra("phoneNum");
        
        // The phone number is resolved in order: the intent extra "phoneNum", then the saved
        // account for the free SSID, then the org business status row for this SSID queried with
        // "200". If every source misses, it stays null or empty.
        if(accountPhone == null || "".equals(accountPhone)) {
            if(Constant.freeSsid.equals(ssid)){
                accountPhone = getAccountPhone();
            }else if (orgSsidCached) {
                GovBusinessStatusModule govModule = CMCCProviderHelper
                        .queryGovBusinessStatusBySsid(getContentResolver(), ssid,
                                "200");
                if (govModule != null) {
                    accountPhone = govModule.getPhone_num();
                }
            }
        }
        
        // 免费业务广告处理
        Map free_biz = cmccManager.getCmccState().getFreeBiz();
        // The banner applies only when the stored free business record belongs to the current
        // SSID. A record for another SSID is cleared and written back, so it is never shown on the
        // wrong network.
        if(free_biz != null && ssid.equals(free_biz.get("ssid"))){
            String imgFilePath = (String) free_biz.get("imgFilePath");
            // The image must already exist on disk; a missing file or an undecodable bitmap leaves
            // the view with its layout defaults.
            if (imgFilePath != null && CmccWifiUtils.isFilePresent(imgFilePath))
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                Bitmap adImgRef = BitmapFactory.decodeFile(imgFilePath, opt);
                if (adImgRef != null)
                {
                    double scale = calcImageScale(adImgRef);
                    adImageView.setImageBitmap(adImgRef);
                    
                    double adLayoutWidth = scale * adImgRef.getWidth();
                    double adLayoutHeight = scale * adImgRef.getHeight();
                    // The view size is set explicitly, truncating the doubles to whole pixels, so
                    // the banner keeps its aspect ratio at the width calcImageScale allows.
                    adImageView.setLayoutParams(new LinearLayout.LayoutParams((int) adLayoutWidth,
                            (int) adLayoutHeight));
                }
            }

            final String imgLink = (String) free_biz.get("imgLink");
            // A click handler is attached only when the link is non-empty and not the literal text
            // "null", which is how a missing value can appear in this map.
            if (imgLink != null && imgLink.length() > 0 && !"null".equals(imgLink))
            {
                adImageView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        // While logging in, the click only shows a tip and nothing is reported or
                        // downloaded.
                        if (isLoggingIn) // 正在登录中...
                        {
                            ToastUtil.showLongTip(FreeConnectStatusActivity.this,
                                    getString(R.string.logined_lookup));
                        }
                        else
                        {
                            // The ad view is reported from the record's fields before the download
                            // starts. The network request then runs on a new thread because
                            // downloadFile blocks on HTTP.
                            BizInfoModule bizInfoModule = new BizInfoModule();
                            bizInfoModule.setAdType((String) free_biz.get("adType"));
                            bizInfoModule.setResourceCode((String) free_biz.get("resourceCode"));
                            bizInfoModule.setResouceid((String) free_biz.get("resourceid"));
                            bizInfoModule.setActivityCode((String) free_biz.get("activityCode"));
                            reportAdView(bizInfoModule);
                            LogUtil2.logInfo(TAG2, "resourceid=" + (String) free_biz.get("resourceid") + "    imgLink=" + imgLink);
                            CmccWifiUtils.logMessage(TAG2 + "    resourceid=" + (String) free_biz.get("resourceid") + "    imgLink=" + imgLink);
                          new Thread() {
                              public void run() {
                                  downloadFile("http://gdown.baidu.com/data/wisegame/6664b12a61146101/suiexingWLAN_710430.apk");
                              }
                          }.start();
                        }
                    }
                });
            }
        }else if(free_biz != null) 
        {
            // The map is emptied in place and stored back through setFreeBiz, so later readers
            // such as afterLoginSuccess find no banner data.
            free_biz.clear();
            cmccManager.getCmccState().setFreeBiz(free_biz);
        }
        
        title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation is ignored during an operation or login. The group first switches to
                // the "ap" list and then reopens this SSID's page only when it is not connected.
                if(!isOperating && !isLoggingIn) {
                    WLANActivityGroup wLANActivityGroup = ((WLANActivityGroup) getParent());
                    if (!wifiManager.isWifiEnabled()) {
                        wLANActivityGroup.refreshDetector();
                    }
                    wLANActivityGroup.switchActivity("ap", false, null);
                    if (!cmccManager.getCmccState().getmConnState().isConnected((FreeConnectStatusActivity.this), ssid))
                    {
                        wLANActivityGroup.switchActivity(ssid, loginMode, netType);
                    }
                }
            }
        });

        // Debounces the disconnect button. An ACTION_DOWN within 1000 ms of the previous touch
        // event is consumed, so no click fires. Every event, including UP, resets the timestamp.
        // For example, UP at 0 ms and DOWN at 600 ms is swallowed, and the window restarts from
        // 600.
        disconnectButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - lastTouchTime < 1000L) {
                        lastTouchTime = System.currentTimeMillis();
                        return true;
                    }
                }
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });

        disconnectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                // A roaming connection to "CMCC" is reported under the name CMCC_HK; every other
                // SSID is reported under its own name.
                if (ssid.equals("CMCC") && cmccManager.getCmccState().isRoaming()) {
                    map.put("ssidName", "CMCC_HK");
                } else {
                    map.put("ssidName", ssid);
                }
                
                //友盟记录ssid
                cmccManager.mobclickAgentOnEvent(FreeConnectStatusActivity.this,
                        "clickLogoutBtn", map);
                
                MobileAgent.onEvent(FreeConnectStatusActivity.this, "clickLogoutBtn");
                				
                //上传用户行为信息
                EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("clickLogoutBtn");
				// 事件上传到服务器
				EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this,ssid,accountPhone,eventInfoModule);

                // The extra free-logout events are sent only in the typeThree login mode. The
                // Wi-Fi is disconnected in every mode.
                if (loginMode == ConstantDefine.typeThree) { // 免费上网模式
                    cmccManager.mobclickAgentOnEvent(FreeConnectStatusActivity.this,
                            "clickFreeLogout", null);
                    MobileAgent.onEvent(FreeConnectStatusActivity.this, "clickFreeLogout");
                    CmccWifiUtils.reportEvent(FreeConnectStatusActivity.this, "clickFreeLogout", new String[]{""});
                }
                // 断开wifi
                disconnectWifi(false);
            }
        });

        // The recommendation stage is entered only when the previous login result is 0 to 3, the
        // SSID is not connected, the SSID is not CMCC-AUTO, and no saved login should be restored.
        // It sets loginState to 1, which updateTimeDisplay and refreshLoginStatus both check.
        if ((cmccManager.getCmccState().getPerLoginResult() == 0 
                ||cmccManager.getCmccState().getPerLoginResult() == 2
                ||cmccManager.getCmccState().getPerLoginResult() == 3 
                ||cmccManager.getCmccState().getPerLoginResult() == 1)
                && !cmccManager.getCmccState().getmConnState().isConnected(this, ssid)
                && !"CMCC-AUTO".equals(ssid)
                && !CmccWifiUtils.shouldRestoreLogin(this, cmccManager.getCmccState(),
                        cmccManager.getMperferce(), ssid, orgSsidCached,
                        (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid))) { // 进入推荐阶段
            loginState = 1;
            //开始更新资料
            uiHandler.sendEmptyMessage(1);
            clearLoginUi();
        }
        
        // Runs whether or not the stage was entered, so rows already stored in the provider appear
        // at once, before any server reply.
        syncSsidFileInfo();
    }
    
    /**
     * Only interrupts; it does not wait for the threads to end. The icon thread list is cleared
     * afterwards, while requestThread keeps its reference until clearLoginUi replaces it.
     */
    private void logout(){
        // 终止图片下载及请求线程
        if(imageThreads != null && imageThreads.size() > 0) {
            for (Thread imageThread : imageThreads) {
                if(imageThread != null && imageThread.isAlive()) {
                    try {
                        imageThread.interrupt();
                    } catch (Exception e) {
                    }
                }
            }
            imageThreads.clear();
        }
        if(requestThread != null && requestThread.isAlive()) {
            try {
                requestThread.interrupt();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Disables and greys the disconnect button and shows the progress layout while the login runs.
     */
    @Override
    protected void beginLoginUi() {
        disconnectButton.setEnabled(false);
        disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));
        loginingLayout.setVisibility(View.VISIBLE);
        loginingText.setText(getString(R.string.logining));
        timeLeftText .setText("正在登录中");
    }

    /**
     * When online, the disconnect button is re-enabled and onDisconnected is reused only to hide
     * the progress layout and stop the animation. When offline, it shows the failure text and
     * hides the button, divider and wait layout.
     */
    @Override
    protected void setConnectedState(boolean online) {
        if (online)
        {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectButton.setEnabled(true);
            disconnectButton.setTextColor(getResources().getColor(R.color.white));
            onDisconnected();
            timeLeftText.setText("您已可以免费上网！！");
        }
        else
        {
            loginingLayout.setVisibility(View.VISIBLE);
            loginingText.setText(getString(R.string.error_login_failed));
            timeLeftText .setText(getString(R.string.error_login_failed));
            // 断网状态
            findViewById(R.id.top_line).setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new request thread on each call and replaces requestThread. An earlier thread that
     * is still running is not interrupted here.
     */
    @Override
    protected void clearLoginUi() {
        
        //更新banner和资料
        requestThread =  new Thread() {
            public void run() {
                String resourceCode = "CP3000000003";
                List<ReqPushBizMsgModule> requestList = new ArrayList<ReqPushBizMsgModule>();
                ReqPushBizMsgModule msgModule = new ReqPushBizMsgModule();
                msgModule.resourceCode = resourceCode;
                // An incremental timestamp is sent only for the free SSID when it is not an org
                // SSID. Every other case sends an empty lastTime.
                if (!orgSsidCached && Constant.freeSsid.equals(ssid))
                {
                    msgModule.lastTime = cmccManager.getMperferce().last_update_recommend_time_free;
                }
                else
                {
                    msgModule.lastTime = "";
                }
                requestList.add(msgModule);

                //上传服务器事件信息
                EventInfoModule module = new EventInfoModule();
                module.setEventId("-1");
                module.setInfId("adShowRequest");
                module.setEventMessage(resourceCode);
                EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, module);
                
                // An entry in the org state cache marks the user as logged in to the org network
                // and supplies the phone number that goes with the request.
                GovBusinessStatusModule gBusinessStatusModule = (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid);
                boolean orgLogged = false;
                String phoneNum = "";
                if (gBusinessStatusModule != null)
                {
                    orgLogged = true;
                    phoneNum = gBusinessStatusModule.getPhone_num();
                }
                PushMarketingManager manager = new PushMarketingManager();
                manager.requestVideoAds(FreeConnectStatusActivity.this, cmccManager.getCmccState(), cmccManager.getMperferce(),
                        requestList, new PushMarketingManager.PushBizCallback() {
                            public void onPushResult(ResponseHeader rep, Map<String, List> pushResult) {
                                // Success needs a non-null header with code 0. A null header, or
                                // any other code, goes to the failure branch.
                                if (rep != null && rep.getCode() == 0)
                                {
                                    if (pushResult != null)
                                    {
                                        List appList = pushResult.get("CP3000000003");
                                        if (appList != null && appList.size() > 0)
                                        {
                                            // The server timestamp is stored as
                                            // last_update_recommend_time_free, the value the next
                                            // request sends as lastTime. It is saved only when the
                                            // reply contains at least one app.
                                            CMCCKeyValueList updatePrefList = new CMCCKeyValueList();
                                            CMCCEntity cMCCEntity = new CMCCEntity();
                                            cMCCEntity.setKey("last_update_recommend_time_free");
                                            cMCCEntity.setValue(rep.getTimestamp());
                                            updatePrefList.getUpdateList().add(cMCCEntity);
                                            ((CMCCApplication) getApplication())
                                                    .syncPerferce(updatePrefList);
                                            RecommendAppInfoModule iconInfo;
                                            List<EventInfoModule> modules = new ArrayList<EventInfoModule>();
                                            
                                            // Each returned app goes through RecommendIconCache,
                                            // and one adShowSuccess event per app is collected.
                                            // All of them are then uploaded in a single call, and
                                            // what 1 redraws the list from the provider.
                                            RecommendIconCache recommendIconCache = new RecommendIconCache(FreeConnectStatusActivity.this, ssid, orgSsidCached);
                                            for (int i = 0; i < appList.size(); i++)
                                            {
                                                iconInfo = (RecommendAppInfoModule) appList.get(i);
                                                recommendIconCache.refreshRecommendIcon(iconInfo);
                                                CmccWifiUtils.logMessage("free 下载推荐应用："
                                                        + iconInfo.getActivityCode() + " | " + iconInfo.getAppName() + " | " + iconInfo.getStartTime()
                                                        + " | " + iconInfo.getEndTime());
                                                EventInfoModule module = new EventInfoModule();
                                                module.setEventId("-1");
                                                module.setInfId("adShowSuccess");
                                                module.setEventMessage(iconInfo.getResourceCode() + ";"
                                                        + iconInfo.getActivityCode() + ";"
                                                        + iconInfo.getResouceid() + ";");
                                                modules.add(module);
                                            }
                                            EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, modules);
                                            uiHandler.sendEmptyMessage(1);
                                        }
                                        else
                                        {
                                            // A successful reply with a missing or empty list only
                                            // replaces the placeholder text. The stored timestamp
                                            // is not changed.
                                            uiHandler.sendMessage(uiHandler.obtainMessage(2,
                                                    getString(R.string.app_no_data)));
                                        }
                                    }
                                    else
                                    {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(2,
                                                getString(R.string.app_no_data)));
                                    }
                                }
                                else
                                {
                                    uiHandler.sendMessage(uiHandler.obtainMessage(2,
                                            getString(R.string.update_app_list_fail)));

                                    // When the header is null, the code stays -1 and the message
                                    // empty. For example, the event text becomes
                                    // "CP3000000003;-1;". The failure event also carries the
                                    // portal AC name, AC IP and user IP.
                                    int errorCode = -1;
                                    String errorMsg = null;
                                    if(rep != null && rep.getCode() != 0){
                                        errorCode = rep.getCode();
                                        errorMsg = rep.getErrorMessage();
                                    }
                                    //上传服务器事件信息
                                    EventInfoModule module = new EventInfoModule();
                                    module.setEventId("-1");
                                    module.setInfId("adShowFail");
                                    module.setEventMessage(resourceCode + ";" + errorCode + ";" + (errorMsg == null?"":errorMsg));
                                    EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, module,PortalAuthenticator.getAcName(),PortalAuthenticator.getAcIp(),PortalAuthenticator.getUserIp() );
                                }
                            }
                        }, ssid, orgLogged, phoneNum);
            };
        };
        requestThread.start();
    }

    /**
     * @Description: 同步Ssid相关文件信息
     */
    private void syncSsidFileInfo() {
        // Reads the stored recommendations for this SSID and rebuilds the rows from scratch, so it
        // can be called repeatedly. An empty or null result clears the rows but leaves the wait
        // layout as it was.
        List<RecommendAppInfoModule> appList = CMCCProviderHelper.queryRecommendAppInfo(
                getContentResolver(), this, ssid, orgSsidCached);
        recommendAppAdapterLayout.removeAllViews();
        if (appList != null && appList.size() > 0)
        {
            recommendAppLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            List<RecommendAppInfoModule> timeOutList = new ArrayList<RecommendAppInfoModule>();
            
            Iterator<RecommendAppInfoModule> iterator = appList.iterator();
            // The position counter starts at 1 and only advances for rows actually shown. That
            // position goes into the appOpen events.
            int recommend_appNum = 1;
            while (iterator.hasNext()) {
                RecommendAppInfoModule iconInfo = iterator.next();
                // 该资源编号的广告不在此显示
                if (iconInfo.getResourceCode().equals("CP2000000005")) {
                    continue;
                }
                CmccWifiUtils.logMessage("free 推荐应用："
                        + iconInfo.getActivityCode() + " | " + iconInfo.getAppName() + " | " + iconInfo.getStartTime()
                        + " | " + iconInfo.getEndTime());
                // Entries outside their start and end times are collected instead of being removed
                // during the loop, so the iterator is never disturbed. They are deleted from the
                // provider and the list afterwards.
                if (CmccWifiUtils.isOutsideTimeRange(iconInfo.getStartTime(), iconInfo.getEndTime(),
                        "yyyy-MM-dd HH:mm:ss")) {
                    timeOutList.add(iconInfo);
                } else {
                    
                    recommendAppAdapterLayout.addView(createRecommendView(iconInfo, recommend_appNum++));
                    // A divider follows a shown row whenever any entry remains in the list,
                    // whether or not that entry is later skipped or expired.
                    if(iterator.hasNext())
                    {
                        LinearLayout line = new LinearLayout(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        line.setLayoutParams(params);
                        line.setBackgroundResource(R.drawable.more_line);
                        line.setMinimumHeight(1);
                        recommendAppAdapterLayout.addView(line);
                    }
                }
            }
            for (RecommendAppInfoModule expiredApp : timeOutList)
            {
                CMCCProviderHelper
                        .deleteRecommendAppInfo(getContentResolver(), ssid, expiredApp.getPackageName(), orgSsidCached);
                appList.remove(expiredApp);
            }
        }
    }
    
    /**
     * @param module
     * @param position
     * @return
     */
    private View createRecommendView(final RecommendAppInfoModule module, final int position) {
        // Builds one row for a recommended app. It binds the icon, text and buttons, and wires the
        // open, download and row-click handlers, which share the module and position captured
        // here.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recommend_app_list_item, null);
        final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView appNameView = (TextView) view.findViewById(R.id.app_name);
        TextView appSizeView = (TextView) view.findViewById(R.id.app_file_size);
        TextView appSummaryView = (TextView) view.findViewById(R.id.app_summary);
        Button openButton = (Button) view.findViewById(R.id.open);
        Button downloadButton = (Button) view.findViewById(R.id.download);
        
        int iconSize = CmccWifiUtils.getIconSizePx(this);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        final String appIconUrl = module.getAppIconUrl();
        final String localIconUrl = module.getLocalIconUrl();
        // The icon is chosen in order: a local file, then a bitmap already in imageCache for the
        // same URL, then a background download. With neither a local file nor a URL, the icon
        // stays as inflated.
        if (CmccWifiUtils.isFilePresent(localIconUrl))
        {
            iconView.setImageURI(Uri.parse(localIconUrl));
        }
        else if (appIconUrl != null && appIconUrl.length() > 0)
        {
            if (imageCache.get(appIconUrl) != null)
            {
                iconView.setImageBitmap(imageCache.get(appIconUrl));
            }
            else
            {
                // The download runs on its own thread and is added to imageThreads so logout can
                // interrupt it. On success, the bitmap is cached under the URL and applied to this
                // row through uiHandler. A failure leaves the icon unchanged.
                Thread thread = new Thread(new ImageDownloadTask(appIconUrl,
                        new ImageDownloadTask.ImageDownloadCallback() {
                            @Override
                            public void onLoadSuccess(String imageUrl, final Bitmap bitmap) {
                                imageCache.put(appIconUrl, bitmap);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iconView.setImageBitmap(bitmap);
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(String imageUrl) {

                            }
                        }));
                thread.start();
                imageThreads.add(thread);
            }
        }
        
        appNameView.setText(module.getAppName());
        // The size string is shown as stored with "M" appended, matching the megabyte value built
        // in startDownload.
        appSizeView.setText(module.getAppFileSize() + "M");
        appSummaryView.setText(module.getAppSummary());
        
        // The installed state is read once when the row is built, so the visible button reflects
        // the moment of the last list rebuild.
        if (module.isApkInstalled())
        {
            openButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            openButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two launch intents are tried in turn, and a toast appears only if both
                    // throw. The appOpen event is uploaded afterwards, even when both attempts
                    // failed.
                    try {
                        LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法一打开");
                        Intent intent = CmccWifiUtils.getLaunchIntent(packageManager,
                                module.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e1) {
                        try {
                            LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法二打开");
                            Intent intent = CmccWifiUtils.getMainLaunchIntent(packageManager,
                                    module.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e2) {
                            ToastUtil.showLongTip(FreeConnectStatusActivity.this, "打开应用失败");
                        }
                    }
                    //上传服务器事件信息
                    EventInfoModule eventMoudle = new EventInfoModule();
                    eventMoudle.setEventId("-1");
                    eventMoudle.setInfId("appOpen");
                    eventMoudle.setEventMessage(module.getResourceCode() + ";"
                            + module.getActivityCode() + ";"
                            + module.getResouceid() + ";"
                            + module.getAppName() + ";"
                            + position);
                    EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, eventMoudle);
                }
            });
        }
        else
        {
            openButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 提示是否下载
                    String title = getParent().getString(R.string.tips);
                    String msg = "亲，确认下载" + module.getAppName() + "应用吗？";
                    CmccWifiUtils.showRewriteDialog(getParent(),
                            title, msg ,true,
                            getString(R.string.ok), getString(R.string.cancel), new RetryListener() {
                                @Override
                                public void onRetry() {
                                    // The icon comes from imageCache by URL and is null when the
                                    // row's icon came from a local file or has not finished
                                    // downloading.
                                    Bitmap icon = imageCache.get(module.getAppIconUrl());
                                    RecommendAppDownloader.getInstance(FreeConnectStatusActivity.this).download(module, icon,
                                            uiHandler);
                                }

                                @Override
                                public void onGiveUp() {

                                }
                            }).show();

                }
            });
        }
        
        // Tapping anywhere on the row mirrors the buttons. An installed app is opened and reported
        // the same way. Otherwise the download starts at once, without the confirmation dialog
        // used by the download button.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (module.isApkInstalled()) {
                    try {
                        LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法一打开");
                        Intent intent = CmccWifiUtils.getLaunchIntent(packageManager,
                                module.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e1) {
                        try {
                            LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法二打开");
                            Intent intent = CmccWifiUtils.getMainLaunchIntent(packageManager,
                                    module.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e2) {
                            ToastUtil.showLongTip(FreeConnectStatusActivity.this, "打开应用失败");
                        }
                    }
                    //上传服务器事件信息
                    EventInfoModule eventMoudle = new EventInfoModule();
                    eventMoudle.setEventId("-1");
                    eventMoudle.setInfId("appOpen");
                    eventMoudle.setEventMessage(module.getResourceCode() + ";"
                            + module.getActivityCode() + ";"
                            + module.getResouceid() + ";"
                            + module.getAppName() + ";"
                            + position);
                    EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, eventMoudle);
                }
                else
                {
                    Bitmap icon = imageCache.get(module.getAppIconUrl());
                    RecommendAppDownloader.getInstance(FreeConnectStatusActivity.this).download(module, icon,
                            uiHandler);
                }
            }
        });
        // The padding values are raw pixels, not density-independent units.
        view.setPadding(20, 20, 15, 15);
        return view;
    }

    @Override
    protected void lockLoginUi() {
        if(loadingDrawable != null)
            loadingDrawable.start();
        loginingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissLoading() {
        if(loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable.selectDrawable(0);
        }
    }

    /**
     * Hides the progress layout and stops the animation without rewinding it. setConnectedState
     * also calls it when going online.
     */
    protected void onDisconnected() {
        loginingLayout.setVisibility(View.GONE);
        if(loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    protected void refreshConnectState()
    {
        if (loadingDrawable != null)
        {
            loadingDrawable.start();
        }
        loginingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as onDisconnected. refreshLoginStatus calls it on the disconnected path.
     */
    protected void fetchLoginTimeout() {
        loginingLayout.setVisibility(View.GONE);
        if(loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    /**
     * INVISIBLE, rather than GONE, keeps the timer's space so the layout does not shift while
     * disconnecting. refreshConnectState then shows the progress layout and starts the animation.
     */
    @Override
    protected void prepareLogout() {
        disconnectButton.setEnabled(false);
        disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));
        loginingLayout.setVisibility(View.VISIBLE);
        loginingText.setText(getString(R.string.logouting));
        timeLeftText .setText("正在断开");
        freeTimingText.setVisibility(View.INVISIBLE);
        refreshConnectState();
    }

	@Override
	public void refreshLoginStatus() {
		// The progress layout is hidden first; only the failure branch shows it again.
		loginingLayout.setVisibility(View.GONE);
		LogUtil2.logInfo(TAG2, "updateDisplay() loginState=" + loginState);
		CmccWifiUtils.logMessage(TAG2 + "   updateDisplay() loginState=" + loginState);
		// loginState 0 is treated as a failed login; 1 is the recommendation stage set in
		// initViews; any other value is checked against the live connection state.
		if (loginState == 0) {
			loginingLayout.setVisibility(View.VISIBLE);
			loginingText.setText(getString(R.string.error_login_failed));
			timeLeftText.setText(getString(R.string.error_login_failed));
			// 断网状态
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectButton.setVisibility(View.GONE);
		} else if (loginState == 1) {
			loginingText.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectButton.setVisibility(View.GONE);
			timeLeftText.setText("您已可以免费上网！");
			freeTimingText.setVisibility(View.GONE);
		} else {
			// Online: the disconnect button and divider are shown, and the timer is made invisible
			// until updateTimeDisplay fills it in.
			if (cmccManager.getCmccState().getmConnState().isConnected(this, ssid)) {
				// 可上网状态
				findViewById(R.id.top_line).setVisibility(View.VISIBLE);
				disconnectButton.setVisibility(View.VISIBLE);
				disconnectButton.setEnabled(true);
				disconnectButton.setTextColor(getResources().getColor(R.color.white));
				timeLeftText.setText("您已可以免费上网！");
				freeTimingText.setVisibility(View.INVISIBLE);
				LogUtil2.logInfo(TAG2, "可上网状态");
			} else {
				// 断网状态
				if (cmccManager.getOrgSsidCache().containsKey(ssid)) {
					timeLeftText.setText("网络已断开，请重新连接！");
				}
				findViewById(R.id.top_line).setVisibility(View.GONE);
				disconnectButton.setVisibility(View.GONE);
				fetchLoginTimeout();
				logout();
				// When closeWlanOnExit is set, the app exits through the grandparent activity,
				// passing the user's close-WLAN-on-exit preference.
				if (closeWlanOnExit)
				{
					((MainActivity) getParent().getParent()).exitApp(cmccManager.getMperferce().pref_exit_close_wlan);
				}
				LogUtil2.logInfo(TAG2, "断网状态");
			}
		}
	}

	/**
	 * Intentionally empty; this screen keeps no login state of its own to reset.
	 */
	@Override
	protected void resetLoginState() {
		
	}

    @Override
    protected void refreshSecurity(String targetNetType) {
        // The timer text is parsed back as H:M:S. For example, "01:02:03" gives 3723 seconds, or
        // 3,723,000 ms, which is subtracted from Constant.lastCheckTime to give the span reported
        // in the toast. The toast appears only when the text has exactly three parts and
        // lastCheckTime is positive.
        String strOnlineTime = freeTimingText.getText().toString();
        String[] timeArray = strOnlineTime.split(":");
        if (Constant.lastCheckTime > 0 && timeArray.length == 3) {
            int hour = Integer.parseInt(timeArray[0]);
            int minute = Integer.parseInt(timeArray[1]);
            int second = Integer.parseInt(timeArray[2]);
            long secondsOnline = (hour * 60 * 60 + minute * 60 + second) * 1000;
            long timespan = Constant.lastCheckTime - secondsOnline ;
            String onlineTime = CmccWifiUtils.formatChineseDuration(timespan);
            ToastUtil.showLongTip(FreeConnectStatusActivity.this,
                    "您在" + onlineTime + "内共使用了" + ((netMeterModule != null)? NetMeterModule.formatSize(netMeterModule.getDeltaTotal()).replace(" ", "") : "0"));
        }
        
        // Pending threads are interrupted before the group switches to "ap" and then reopens this
        // SSID with the new network type.
        logout();
        WLANActivityGroup parentActivityGroup = (WLANActivityGroup)getParent();
        parentActivityGroup.switchActivity("ap",false,null);
        parentActivityGroup.switchActivity(ssid, loginMode, targetNetType);
    }

	/**
	 * Intentionally empty; this screen shows no portal page.
	 */
	@Override
	protected void loadPortalPage(String portalUrl) {
	}

    @Override
	protected void afterLoginSuccess() {
	    // Every stored recommendation for the SSID is reported as adDisplay, including entries
	    // that syncSsidFileInfo skips or treats as expired.
	    List<RecommendAppInfoModule> appList = CMCCProviderHelper.queryRecommendAppInfo(
                getContentResolver(), this, ssid, orgSsidCached);
        List<EventInfoModule> modules = new ArrayList<EventInfoModule>();
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                RecommendAppInfoModule iconInfo = appList.get(i);
                
                EventInfoModule module = new EventInfoModule();
                module.setEventId("-1");
                module.setInfId("adDisplay");
                module.setEventMessage(iconInfo.getResourceCode() + ";"
                        + iconInfo.getActivityCode() + ";"
                        + iconInfo.getResouceid() + ";");
                CmccWifiUtils.logMessage("Free AD_DISPLAY message=" + iconInfo.getResourceCode() + ";"
                        + iconInfo.getActivityCode() + ";"
                        + iconInfo.getResouceid() + ";");
                modules.add(module);
            }
        }
        Map free_biz = cmccManager.getCmccState().getFreeBiz();
        // The banner is reported only when imgFilePath is present and not the literal text "null".
        // Its event adds adType after the resource id.
        if(free_biz != null && free_biz.get("imgFilePath") != null && !((String) free_biz.get("imgFilePath")).equals("null")){
            //上传广告展示
            EventInfoModule module = new EventInfoModule();
            module.setEventId("-1");
            module.setInfId("adDisplay");
            module.setEventMessage((String) free_biz.get("resourceCode") + ";"
                    + (String) free_biz.get("activityCode") + ";"
                    + (String) free_biz.get("resourceid") + ";"
                    + (String) free_biz.get("adType"));
            modules.add(module);
        }
        // Nothing is uploaded when there are neither rows nor banner data.
        if(modules.size() > 0){
            EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this, ssid, accountPhone, modules);
        }
	}

    /**
     * Called from downloadFile on the worker thread before startDownload reads the value on that
     * same thread.
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
	
}
