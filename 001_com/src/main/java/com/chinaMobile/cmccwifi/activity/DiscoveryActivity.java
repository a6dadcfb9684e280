/*
 * Hosts a discovery screen whose single content area swaps between information, app and south-base
 * fragments, driven by four alternative tab headers of which one is visible at a time. onCreate
 * reads the app-visibility preference to pick header one (information and app) or the plain header
 * two (information only). Each onResume posts the scanned Wi-Fi list to a popup-scene service, and
 * the OkHttp callback hands its verdict to messageHandler as CHECK_POPUP_SUCCESS or
 * CHECK_POPUP_FAILURE. Success swaps in header three or four with the south-base tab selected.
 * Failure, also raised by a SouthBaseEvent, shows a dialog whose confirm action restores the
 * starting header and drops the south-base fragment; every tab switch goes through showTab.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.event.BackPressedEvent;
import com.chinamobile.cmccwifi.event.SouthBaseEvent;
import com.chinamobile.cmccwifi.fragment.AppFragment;
import com.chinamobile.cmccwifi.fragment.InformationFragment;
import com.chinamobile.cmccwifi.fragment.SouthBaseFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to all three radio groups itself; onCheckedChanged maps each button id to a tab index,
 * so a button added to any group needs a case there and in showTab.
 */
public class DiscoveryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    // 第一个发现界面
    private RadioGroup radioGroupOne;
    // 第二个发现界面
    private TextView textViewTwo;
    // 第三个发现界面
    private RadioGroup radioGroupThree;
    // 第四个发现界面
    private RadioGroup radioGroupFour;

    private RadioButton informationButtonOne; // 资讯
    private RadioButton appButtonOne; // 应用
    private RadioButton southBaseButtonThree; // 南基
    private RadioButton informationButtonThree; // 资讯
    private RadioButton appButtonThree; // 应用
    private RadioButton southBaseButtonFour; // 南基
    private RadioButton informationButtonFour; // 资讯


    /**
     * Created lazily on the first showTab for their index and then reused. informationFragment
     * serves every information index on all four headers, so its state carries over when the
     * header changes; southBaseFragment is removed and reset to null by the dialog's confirm
     * action.
     */
    private Fragment informationFragment;
    private Fragment appFragment;
    private Fragment southBaseFragment;

    // 页面索引
    private static final int INDEX_INFORMATION_ONE = 0; // 第一个界面的资讯
    /**
     * Each index names a header and a tab; showTab checks the matching button, except for index 2,
     * whose header is a TextView. The values must stay distinct because showTab and onRetry switch
     * on them.
     */
    private static final int INDEX_APP_ONE = 1; // 第一个界面的应用
    private static final int INDEX_INFORMATION_TWO = 2; // 第二个界面的资讯
    private static final int INDEX_SOUTH_BASE_THREE = 3; // 第三个界面的南基
    private static final int INDEX_INFORMATION_THREE = 4; // 第三个界面的资讯
    private static final int INDEX_APP_THREE = 5; // 第三个界面的应用
    private static final int INDEX_SOUTH_BASE_FOUR = 6; // 第四个界面的南基
    private static final int INDEX_INFORMATION_FOUR = 7; // 第四个界面的资讯
    /**
     * Starting tab chosen in onCreate, only ever INDEX_INFORMATION_ONE or INDEX_INFORMATION_TWO;
     * tab clicks do not update it, so onRetry uses it to restore the header the screen opened
     * with.
     */
    private int tabIndex;

    private String openSouthBase; // true 打开 false 关闭
    /**
     * Compared with the literal "false": any other value, such as "False" or "0", takes the app
     * layout in onCreate and header three on popup success.
     */
    private String showApp; // true 显示
    private Dialog southBaseDialog;
    /**
     * Set true when a success message swaps in a south-base header and false again by the dialog's
     * confirm action. The network paths use it so that success is sent only when no popup header
     * is up, and failure only when one is; onGiveUp leaves it true.
     */
    private boolean popupShowing;

    /**
     * Set on each onResume that finds a connected network; if a later resume finds none they keep
     * their previous values, and before any connection they stay null, which the south-base clicks
     * then record.
     */
    private String ssid, bssid;

    /**
     * Gains one entry per SSID across south-base clicks, with the latest BSSID winning; it is
     * never cleared, so each recorded event carries every network seen so far in this activity.
     */
    private HashMap<String, String> ssidBssidMap = new HashMap<String, String>();

    /**
     * Message codes for messageHandler; FAILURE opens the dialog rather than silently reverting
     * the header.
     */
    private static final int CHECK_POPUP_SUCCESS = 0x01;
    private static final int CHECK_POPUP_FAILURE = 0x02;

    private CMCCManager cmccManager;

    /**
     * accountId is the account used in tab-click events, while south-base events use accountKey,
     * which stays null when no encrypted account info is saved.
     */
    private String accountId;
    private String accountKey; // 用户登录账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口样式
        WindowUtils.applyWindowSettings(this);
        setContentView(R.layout.activity_discovery);

        // The cast requires the Application to be a CMCCApplication; any other type throws
        // ClassCastException here.
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        accountId = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        // Encrypted account JSON; an empty result skips parsing, so accountKey stays null.
        String savedJson = SharedPrefs.getEncryptedString(this, "sp_key_account_info", "");
        if (!TextUtils.isEmpty(savedJson)) {
            accountKey = (JsonUtils.fromJson(savedJson, CMCCEntity.class)).getKey();
            LogUtil2.logDebug("CommonUtils", "CommonUtils ## umc savedNum =" + accountKey);
        }
        // 设置配置器参数
        PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(this);
        perferceConfigerHelper.initPerferceModule(false);
        openSouthBase = perferceConfigerHelper.getmPerferce().isOpenSouthBase;
        showApp = perferceConfigerHelper.getmPerferce().isShowApp;

        // Views must be bound before the visibility calls below, which dereference every group.
        initViews();
        // Example: with showApp "false" only the TextView header shows and the information
        // fragment is added without checking any button; with "true" header one shows and
        // informationButtonOne is checked.
        if (showApp.equals("false")) { // 不显示应用模块
            radioGroupOne.setVisibility(View.GONE); // 隐藏RadioGroup
            textViewTwo.setVisibility(View.VISIBLE); // 显示TextView
            radioGroupThree.setVisibility(View.GONE);
            radioGroupFour.setVisibility(View.GONE);

            tabIndex = INDEX_INFORMATION_TWO;
        } else { // 显示应用模块
            radioGroupOne.setVisibility(View.VISIBLE);
            textViewTwo.setVisibility(View.GONE);
            radioGroupThree.setVisibility(View.GONE);
            radioGroupFour.setVisibility(View.GONE);
            tabIndex = INDEX_INFORMATION_ONE;
        }
        // Runs once here to add the first fragment; see showTab for how a programmatic check
        // re-enters onCheckedChanged.
        showTab(tabIndex);
    }

    private void initViews() {
        // 第一个发现界面
        radioGroupOne = (RadioGroup) findViewById(R.id.radio_group_one);
        informationButtonOne = (RadioButton) findViewById(R.id.information_button_one);
        appButtonOne = (RadioButton) findViewById(R.id.app_button_one);
        radioGroupOne.setOnCheckedChangeListener(this);
        // 第二个发现界面
        textViewTwo = (TextView) findViewById(R.id.text_view_two);
        // 第三个发现界面
        radioGroupThree = (RadioGroup) findViewById(R.id.radio_group_three);
        southBaseButtonThree = (RadioButton) findViewById(R.id.south_base_button_three);
        informationButtonThree = (RadioButton) findViewById(R.id.information_button_three);
        appButtonThree = (RadioButton) findViewById(R.id.app_button_three);
        radioGroupThree.setOnCheckedChangeListener(this);
        // 第四个发现界面
        radioGroupFour = (RadioGroup) findViewById(R.id.radio_group_four);
        southBaseButtonFour = (RadioButton) findViewById(R.id.south_base_button_four);
        informationButtonFour = (RadioButton) findViewById(R.id.information_button_four);
        radioGroupFour.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a SouthBaseEvent posted while the
        // activity is stopped is not delivered here; register and unregister must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(SouthBaseEvent event) {
        // Always asks for the dialog, without the popupShowing check that the network paths make.
        messageHandler.sendEmptyMessage(CHECK_POPUP_FAILURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(this);
        // No connected network: nothing is queried, but a south-base header that is already up is
        // withdrawn via the failure dialog.
        if (wifiInfo == null) {
            if (popupShowing) {
                messageHandler.sendEmptyMessage(CHECK_POPUP_FAILURE);
            }
            return;
        }
        ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
        bssid = wifiInfo.getBSSID();
        // The request body is the current scan result as JSON text, sent as UTF-8 plain text.
        String json = CmccWifiUtils.buildScanResultJson(this);
        // 查询接口
        okhttp3.OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), json);
        Request request = new Request.Builder().url("http://wlan.provider.example/sign/userInfo/checkIsPopupSceneServices").post(body).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil2.logInfo("DiscoveryActivity", "onFailure");
                // Network error: the south-base header, if showing, is withdrawn; otherwise the
                // screen is left as it is.
                if (popupShowing) {
                    messageHandler.sendEmptyMessage(CHECK_POPUP_FAILURE);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    LogUtil2.logInfo("DiscoveryActivity", "onResponse");
                    // string() reads and closes the body; a non-JSON reply or a missing status
                    // throws JSONException, which is only printed, leaving the screen unchanged.
                    String string = response.body().string();
                    JSONObject jsonObject = new JSONObject(string);
                    String status = jsonObject.getString("status");
                    // Only the exact string "1" counts as showing. For example, status "1" with
                    // popupShowing false sends SUCCESS, status "0" with popupShowing true sends
                    // FAILURE, and the other two combinations send nothing.
                    if (status.equals("1")) { // 显示南基服务
                        if (!popupShowing) {
                            messageHandler.sendEmptyMessage(CHECK_POPUP_SUCCESS);
                        }
                    } else { // 关闭南基服务
                        if (popupShowing) {
                            messageHandler.sendEmptyMessage(CHECK_POPUP_FAILURE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 切换子页时，Activity的操作
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case logs an analytics event, sets the header background for that selection and
        // shows the tab. Information and app clicks log accountId; south-base clicks log
        // accountKey plus the SSID map.
        switch (checkedId) {
            case R.id.information_button_one: // 第一个界面的资讯按钮
                CommonHelper.getInstance().recordEvent(this, "click_discovery_news", accountId, null);
                radioGroupOne.setBackgroundResource(R.drawable.one1);
                showTab(INDEX_INFORMATION_ONE);
                break;
            case R.id.app_button_one: // 第一个界面的应用按钮
                CommonHelper.getInstance().recordEvent(this, "click_discovery_app", accountId, null);
                radioGroupOne.setBackgroundResource(R.drawable.one2);
                showTab(INDEX_APP_ONE);
                break;
            case R.id.information_button_three: // 第三个界面的资讯按钮
                CommonHelper.getInstance().recordEvent(this, "click_discovery_news", accountId, null);
                radioGroupThree.setBackgroundResource(R.drawable.three2);
                showTab(INDEX_INFORMATION_THREE);
                break;
            case R.id.app_button_three: // 第三个界面的应用按钮
                CommonHelper.getInstance().recordEvent(this, "click_discovery_app", accountId, null);
                radioGroupThree.setBackgroundResource(R.drawable.three3);
                showTab(INDEX_APP_THREE);
                break;
            case R.id.information_button_four:
                CommonHelper.getInstance().recordEvent(this, "click_discovery_news", accountId, null);
                radioGroupFour.setBackgroundResource(R.drawable.four2);
                showTab(INDEX_INFORMATION_FOUR);
                break;
            case R.id.south_base_button_three: // 第三个界面的南基按钮
                // Stores the network found by the last onResume before logging.
                ssidBssidMap.put(ssid, bssid);
                CommonHelper.getInstance().recordEvent(this, "show_southenbase_service", accountKey, ssidBssidMap);
                radioGroupThree.setBackgroundResource(R.drawable.three1);
                showTab(INDEX_SOUTH_BASE_THREE);
                break;
            case R.id.south_base_button_four:
                ssidBssidMap.put(ssid, bssid);
                CommonHelper.getInstance().recordEvent(this, "show_southenbase_service", accountKey, ssidBssidMap);
                radioGroupFour.setBackgroundResource(R.drawable.four1);
                showTab(INDEX_SOUTH_BASE_FOUR);
                break;
            default:
                break;
        }
    }

    /**
     * Hides in one committed transaction, then builds and commits a second one that adds or shows
     * the target. Each fragment is added to id_content once while its field is non-null; later
     * visits only show it. When the target button is not yet checked, setChecked fires
     * onCheckedChanged, which logs a click and re-enters showTab for the same index. That inner
     * call creates the fragment, so the outer call finds it non-null and just shows it. An unknown
     * index commits an empty transaction, leaving everything hidden.
     */
    private void showTab(int idx) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);

        transaction = getSupportFragmentManager().beginTransaction();
        switch (idx) {
            case INDEX_INFORMATION_ONE: // 第一个界面的资讯
                informationButtonOne.setChecked(true);
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.id_content, informationFragment);
                } else {
                    transaction.show(informationFragment);
                }
                break;
            case INDEX_APP_ONE: // 第一个界面的应用
                appButtonOne.setChecked(true);
                if (appFragment == null) {
                    appFragment = new AppFragment();
                    transaction.add(R.id.id_content, appFragment);
                } else {
                    transaction.show(appFragment);
                }
                break;
            // No button to check, since header two is a TextView.
            case INDEX_INFORMATION_TWO: // 第二个界面的资讯
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.id_content, informationFragment);
                } else {
                    transaction.show(informationFragment);
                }
                break;
            case INDEX_SOUTH_BASE_THREE: // 第三个界面的南基
                southBaseButtonThree.setChecked(true);
                if (southBaseFragment == null) {
                    southBaseFragment = new SouthBaseFragment();
                    transaction.add(R.id.id_content, southBaseFragment);
                } else {
                    transaction.show(southBaseFragment);
                }
                break;
            case INDEX_INFORMATION_THREE: // 第三个界面的资讯
                informationButtonThree.setChecked(true);
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.id_content, informationFragment);
                } else {
                    transaction.show(informationFragment);
                }
                break;
            case INDEX_APP_THREE: // 第三个界面的应用
                appButtonThree.setChecked(true);
                if (appFragment == null) {
                    appFragment = new AppFragment();
                    transaction.add(R.id.id_content, appFragment);
                } else {
                    transaction.show(appFragment);
                }
                break;
            case INDEX_INFORMATION_FOUR:
                informationButtonFour.setChecked(true);
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.id_content, informationFragment);
                } else {
                    transaction.show(informationFragment);
                }
                break;
            case INDEX_SOUTH_BASE_FOUR:
                southBaseButtonFour.setChecked(true);
                if (southBaseFragment == null) {
                    southBaseFragment = new SouthBaseFragment();
                    transaction.add(R.id.id_content, southBaseFragment);
                } else {
                    transaction.show(southBaseFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Hides only the fragments created so far and commits by itself; a committed transaction
     * cannot be committed again, which is why showTab begins a new one afterwards.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (informationFragment != null)
            transaction.hide(informationFragment);
        if (appFragment != null)
            transaction.hide(appFragment);
        if (southBaseFragment != null)
            transaction.hide(southBaseFragment);
        transaction.commit();
    }

    /**
     * This is bound to the main looper, because the activity creates it on the UI thread. That is
     * where all visibility and fragment changes for the popup check land. A reply that lands after
     * the user left is dropped; the next onResume asks again.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A fragment commit after the state is saved throws IllegalStateException, so such
            // messages are dropped here rather than queued.
            if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
                return;
            }
            switch (message.what) {
                case CHECK_POPUP_SUCCESS:
                    // Example: showApp "false" gives header four (south-base and information);
                    // otherwise header three (south-base, information and app). Either way the
                    // south-base tab is selected.
                    popupShowing = true;
                    if (showApp.equals("false")) { // 不显示应用模块
                        radioGroupOne.setVisibility(View.GONE); // 隐藏RadioGroup
                        textViewTwo.setVisibility(View.GONE); // 隐藏TextView
                        radioGroupThree.setVisibility(View.GONE);
                        radioGroupFour.setVisibility(View.VISIBLE);
                        showTab(INDEX_SOUTH_BASE_FOUR);
                    } else { // 显示应用模块
                        radioGroupOne.setVisibility(View.GONE); // 隐藏RadioGroup
                        textViewTwo.setVisibility(View.GONE); // 隐藏TextView
                        radioGroupThree.setVisibility(View.VISIBLE);
                        radioGroupFour.setVisibility(View.GONE);
                        showTab(INDEX_SOUTH_BASE_THREE);
                    }
                    break;
                case CHECK_POPUP_FAILURE:
                    // 显示弹窗内容
                    southBaseDialog = CmccWifiUtils.showConfirmDialog(DiscoveryActivity.this,
                            "", getResources().getString(R.string.south_base), true, "我知道了", null, new RetryListener() {
                                @Override
                                public void onRetry() {
                                    // Restores the header chosen in onCreate; tabIndex holds only
                                    // the two starting values, so these two cases cover it.
                                    popupShowing = false;
                                    switch (tabIndex) {
                                        case INDEX_INFORMATION_ONE: // 显示应用屏幕的部分
                                            radioGroupOne.setVisibility(View.VISIBLE);
                                            textViewTwo.setVisibility(View.GONE); // 隐藏TextView
                                            radioGroupThree.setVisibility(View.GONE);
                                            radioGroupFour.setVisibility(View.GONE);
                                            showTab(INDEX_INFORMATION_ONE);
                                            break;
                                        case INDEX_INFORMATION_TWO: // 隐藏应用屏幕的部分
                                            radioGroupOne.setVisibility(View.GONE); // 隐藏RadioGroup
                                            textViewTwo.setVisibility(View.VISIBLE); // 显示TextView
                                            radioGroupThree.setVisibility(View.GONE);
                                            radioGroupFour.setVisibility(View.GONE);
                                            showTab(INDEX_INFORMATION_TWO);
                                            break;
                                    }

                                    // Removing the fragment and nulling the field makes the next
                                    // success create a fresh SouthBaseFragment; when none exists,
                                    // no transaction is committed.
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    if (southBaseFragment != null) {
                                        transaction.remove(southBaseFragment);
                                        transaction.commit();
                                        southBaseFragment = null;
                                    }

                                    southBaseDialog.dismiss();
                                }

                                @Override
                                public void onGiveUp() {
                                    southBaseDialog.dismiss();
                                }
                            });
                    southBaseDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; what happens is left to
        // subscribers of BackPressedEvent.
        EventBus.getDefault().post(new BackPressedEvent());
    }

}
