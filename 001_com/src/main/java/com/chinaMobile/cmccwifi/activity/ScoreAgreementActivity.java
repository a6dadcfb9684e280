/*
 * Shows a web page whose address arrives in the "help_url" intent extra, inside the shared help
 * layout with a back bar and a title. onCreate wires the back bar to finish the activity and picks
 * the title text by matching the address against five known pages. It then configures the layout's
 * WebView with JavaScript enabled and loads the address.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class ScoreAgreementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after the
        // content is set makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.initWindow(this);
        setContentView(R.layout.help);

        final LinearLayout titleBack = (LinearLayout) findViewById(R.id.title_back);
        TextView titleView = (TextView) findViewById(R.id.title_text);

        titleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScoreAgreementActivity.this.finish();
            }
        });
        // Default title, which stays when the address matches none of the cases below.
        titleView.setText(getString(R.string.score_user_agreement));

        final String url = this.getIntent().getStringExtra("help_url");

        // A string switch compares with equals, so only an exact match, including scheme and
        // query, replaces the default title.
        switch (url) {
            case "http://wlan.example/kf/youhuima-es.html":// 優惠碼
                titleView.setText(getString(R.string.share_text_discount_desp));//優惠碼說明
                break;
            case "http://wlan.example/kf/zengsong-ex.html":// 贈送
                titleView.setText(getString(R.string.activities_give_present));
                break;
            case "http://apps.example/pams2/l/s.do?j=l&p=72&c=11073":// 流量
                titleView.setText(getString(R.string.activities_get_flow));
                break;
            case "http://wlan.example/kf/mibi-ex.html":// 園區
                titleView.setText(getString(R.string.score_area_desp));
                break;
            case "http://wlan.example/kf/qiandao-ex.html"://签到
                titleView.setText("签到规则");
                break;

        }
        WebView wv = new WebView(this);
        wv = (WebView) findViewById(R.id.webview);
        wv.setVisibility(View.VISIBLE);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles go to the activity's title, not to titleView, so the title bar text
                // chosen above is left unchanged.
                setTitle(title);
            }
        });
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.setupWebView(wv);
        // These settings come after setupWebView, so they win over any value the helper set for
        // the same options.
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        wv.loadUrl(url);
    }
}
