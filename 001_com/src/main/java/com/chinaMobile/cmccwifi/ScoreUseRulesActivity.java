/*
 * Shows the points usage rules in a full-screen WebView, loading the URL passed in the "help_url"
 * Intent extra. The steps match ScoreAgreementActivity: hide the window title, wire the back row
 * to finish, set the header, configure the WebView for JavaScript and UTF-8, then load.
 */
package com.chinamobile.cmccwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 流量币使用说明 
 */
public class ScoreUseRulesActivity extends BaseActivity {
	private WebView webView;
	public static final String EXTRA_HELP_URL = "help_url";
	public static final String DEFAULT_HELP_PAGE = "file:///android_asset/score_use_rules.htm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs to come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		LinearLayout title_back = (LinearLayout)findViewById(R.id.title_back);
		final TextView title_text = (TextView)findViewById(R.id.title_text);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreUseRulesActivity.this.finish();
			}
		});
		// The header is fixed here; the url is never inspected to choose a different title.
		title_text.setText(getString(R.string.score_use_rules));
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_HELP_URL);
		
		webView = new WebView(this);
		//显示WebView
		webView = (WebView)findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				ScoreUseRulesActivity.this.setTitle(title);
			}
		});
		// Consuming the long press stops the WebView's default long-press behaviour.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
        //让WebView能够执行javaScript
        settings.setJavaScriptEnabled(true);
        settings.setTextSize(TextSize.NORMAL);
        settings.setBlockNetworkImage(false);
        //让JavaScript可以自动打开windows
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A missing extra leaves the page blank.
        if(url != null) webView.loadUrl(url);
	}
}
