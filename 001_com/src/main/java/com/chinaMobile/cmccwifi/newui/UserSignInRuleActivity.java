/*
 * Shows the sign-in rules by loading one fixed HTTPS page into the layout's WebView, with
 * JavaScript on and the activity title following the page's title.
 */
package com.chinamobile.cmccwifi.newui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.R;

/**
 * 
 * 描述:用户签到-规则说明界面
 * 
 */
public class UserSignInRuleActivity extends BaseActivity {
    private WebView wvCheckRules;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_signin_rule);
        
        initBackBtn();
        
        wvCheckRules = new WebView(this);
        // The WebView from the layout is the one configured and shown below.
        wvCheckRules = (WebView) findViewById(R.id.wv_check_rule);
        wvCheckRules.setVisibility(View.VISIBLE);
        wvCheckRules.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called when the page reports its title, so the activity title tracks whichever
                // page is loaded.
                UserSignInRuleActivity.this.setTitle(title);
            }
        });
        //禁止长按
        wvCheckRules.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });
        
        WebSettings wbSetting = wvCheckRules.getSettings();
        wbSetting.setJavaScriptEnabled(true);
        wbSetting.setTextSize(WebSettings.TextSize.NORMAL);
        // False lets images load over the network.
        wbSetting.setBlockNetworkImage(false);
        wbSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        wbSetting.setDefaultTextEncodingName("utf-8");
        
        wvCheckRules.loadUrl("https://portal.example/signin-rules.html");
    }
    
}
