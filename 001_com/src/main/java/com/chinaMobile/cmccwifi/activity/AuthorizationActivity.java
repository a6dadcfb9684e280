/*
 * Shows the phone number found by a silent login lookup, and opens a web page in
 * BannerDetailsActivity with the login token in its query string when login is tapped. Callbacks
 * from UmcAuthHelper never touch views themselves. Instead they post messages to the handler,
 * which does every UI update and navigation: what 1 opens the page, what 2 shows the number, and
 * what 3 retries or falls back to stored numbers. The token field set by the first lookup lets
 * login skip a second call. The map holds the attributes sent with each analytics event.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AuthorizationActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.check_box)
    CheckBox checkBox;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    /**
     * Number shown on screen. It stays empty until a what-2 message arrives, and it is passed
     * unchanged as the second argument of every recordEvent call.
     */
    private String phoneNumber = "";
    /**
     * Failed lookups so far. The handler retries while this is below 3, so at most three requests
     * are made before the fallback path runs.
     */
    private int count = 0;
    /**
     * Token kept from a successful lookup. An empty value makes login() fetch one before it can
     * open the page.
     */
    private String token = "";
    /**
     * Event attributes. Only "phoneNum" is ever put, so each put replaces the value that the
     * previous event carried.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_authorization);
        ButterKnife.bind(this);

        // Starts the lookup at once, so the number is usually on screen before the user can tap
        // login.
        requestPhoneNumber();

    }

    private void requestPhoneNumber() {
        // Only result 103000 counts as success. Any other result posts what 3, which drives the
        // retry count.
        UmcAuthHelper.getInstance(this).loginNoCheckToken(this, "", new ValueCallback2() {
            @Override
            public void onValue(int result, String token, Object data) {
                if (result == 103000) {
                    // On success, data is cast to String. The token is stored on the activity so a
                    // later login tap can reuse it.
                    String phoneNumber = (String) data;
                    LogUtil2.logDebug("chen", "data=" + phoneNumber);
                    AuthorizationActivity.this.token = token;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = phoneNumber;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void back() {
        this.finish();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the main thread that creates the
     * activity; that is why its cases may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String token = (String) msg.obj;
                    Intent i = new Intent();
                    i.setClass(AuthorizationActivity.this, BannerDetailsActivity.class);
                    String url = "https://mall.example/lnyp/templates/lnypMall/MallHome.html";
                    // The token is appended as net_token, followed by fixed sourceid and
                    // channelcode values. finish() after startActivity means back from the page
                    // does not return to this screen.
                    url = url + "?net_token=" + token + "&sourceid=001067&channelcode=wlan";
                    i.putExtra("url", url);
                    AuthorizationActivity.this.startActivity(i);
                    AuthorizationActivity.this.finish();
                    break;
                case 2:
                    String phoneNumber = (String) msg.obj;
                    LogUtil2.logDebug("chen", "phoneNumber=" + phoneNumber);
                    AuthorizationActivity.this.phoneNumber = phoneNumber;
                    tvPhone.setText("+86 " + phoneNumber);
                    map.put("phoneNum", phoneNumber);
                    CommonHelper.getInstance().recordEvent(AuthorizationActivity.this, "ln_shopping_page", AuthorizationActivity.this.phoneNumber, map);
                    break;
                case 3:
                    // Example: the first failure makes count 1 and retries, the second makes it 2
                    // and retries, and the third makes it 3 and takes the fallback with no further
                    // request.
                    AuthorizationActivity.this.count++;
                    if (AuthorizationActivity.this.count < 3) {
                        AuthorizationActivity.this.requestPhoneNumber();
                    } else {
                        AuthorizationActivity.this.tvPhone.setText("");
                        String umcNumber = "";
                        String number = "";
                        CMCCApplication app = (CMCCApplication) AuthorizationActivity.this.getApplication();
                        CMCCManager cmccManager = app.getCmccManager();
                        if (cmccManager != null) {
                            number = CommonHelper.getInstance().getWallNumber(AuthorizationActivity.this, cmccManager);
                        }
                        // The fallback prefers the key stored in the encrypted account info. If
                        // that is empty, it uses the number from getWallNumber, and if both are
                        // empty it records an empty string.
                        String encryption_info = SharedPrefs.getEncryptedString(AuthorizationActivity.this, "sp_key_account_info", "");
                        if (!TextUtils.isEmpty(encryption_info)) {
                            CMCCEntity entity = JsonUtils.fromJson(encryption_info, CMCCEntity.class);
                            umcNumber = entity.getKey();
                        }
                        if (umcNumber != null && !umcNumber.equals("")) {
                            map.put("phoneNum", umcNumber);
                        } else if (number != null && !"".equals(number)) {
                            map.put("phoneNum", number);
                        } else {
                            map.put("phoneNum", "");
                        }
                        // The second argument is still the phoneNumber field, which no successful
                        // lookup has set on this path, so only the map carries the fallback
                        // number.
                        CommonHelper.getInstance().recordEvent(AuthorizationActivity.this, "ln_shopping_page", AuthorizationActivity.this.phoneNumber, map);
                    }
                    break;
            }
        }
    };

    @OnClick(R.id.btn_login)
    public void login() {
        // Until the box is ticked, a tap only shows a tip. Once it is ticked, the click event is
        // recorded before any token work starts.
        if (checkBox.isChecked()) {
            CommonHelper.getInstance().recordEvent(this, "ln_shopping_login", phoneNumber, map);
            // A token from the earlier lookup is reused. Otherwise fetchToken asks again and, on
            // success, posts the same what-1 message.
            if (token.equals("")) {
                fetchToken();
            } else {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = token;
                handler.sendMessage(msg);
            }
        } else {
            ToastUtil.showShortTip(AuthorizationActivity.this, "请勾选中国移动认证服务协议");
        }
    }

    private void fetchToken() {
        // Unlike requestPhoneNumber, a failed result here posts nothing, so the tap has no visible
        // effect.
        UmcAuthHelper.getInstance(this).loginNoCheckToken(this, "", new ValueCallback2() {
            @Override
            public void onValue(int result, String token, Object data) {
                if (result == 103000) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = token;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @OnClick(R.id.check_box)
    public void check() {
        // Only the button background follows the box. login() checks isChecked itself, so the
        // button stays clickable in both states.
        if (checkBox.isChecked()) {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.btn_lnyp_login_yes));
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.btn_lnyp_login_no));
        }
    }

    /**
     * Opens the agreement in the same web activity. This screen is not finished, so back returns
     * here.
     */
    @OnClick(R.id.tv_agreement)
    public void agreement() {
        Intent i = new Intent();
        i.setClass(this, BannerDetailsActivity.class);
        String url = "https://agreement.example/resources/html/contract.html";
        i.putExtra("url", url);
        this.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported in pairs to the analytics agent, so it can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
