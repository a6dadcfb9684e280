/*
 * Same help-page screen as the other score page but with a fixed title. It reads the "help_url"
 * extra, sets the title bar from score_use_rules, configures the WebView with JavaScript enabled
 * and loads the address.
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

public class ScoreUseRulesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because feature requests made after the content is set
		// cause an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.initWindow(this);
		setContentView(R.layout.help);
		final LinearLayout titleBack = (LinearLayout) findViewById(R.id.title_back);
		TextView titleView = (TextView) findViewById(R.id.title_text);

		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScoreUseRulesActivity.this.finish();
			}
		});
		titleView.setText(getString(R.string.score_use_rules));
		String url = this.getIntent().getStringExtra("help_url");

		WebView wv = new WebView(this);
		wv = (WebView) findViewById(R.id.webview);
		wv.setVisibility(View.VISIBLE);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Page titles update only the activity title; titleView keeps the score_use_rules
				// text.
				setTitle(title);
			}
		});
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press keeps the WebView from running its default long-press
				// behaviour.
				return true;
			}
		});
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WindowUtils.setupWebView(wv);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setBlockNetworkImage(false); // 加载图片
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js打开新窗口
		webSettings.setDefaultTextEncodingName("utf-8");  //支持中文编码

		// When the extra is missing, the WebView stays blank instead of being asked to load a null
		// address.
		if (url != null) {
			wv.loadUrl(url);
		}
	}
}
