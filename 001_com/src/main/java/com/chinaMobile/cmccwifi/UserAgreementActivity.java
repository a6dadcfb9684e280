/*
 * Shows a user-agreement screen: a title bar with a back control, plus a WebView from the help
 * layout that loads the URL passed in the launching Intent's "help_url" extra, with JavaScript
 * enabled.
 */
package com.chinamobile.cmccwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.help);
		
		LinearLayout backLayout = (LinearLayout)findViewById(R.id.title_back);
		TextView titleText = (TextView)findViewById(R.id.title_text);
		backLayout.setOnClickListener(new UserAgreementBackClickListener(this));
		titleText.setText(getString(R.string.user_agreement));
	
		Intent intent = getIntent();
		// This is null when the caller sets no extra, and the page then stays blank because
		// loading is skipped below.
		String helpUrl = intent.getStringExtra("help_url");
		
		webView = new WebView(this);
		// From here on the field refers to the WebView inflated from the layout.
		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
	
		webView.setWebChromeClient(new UserAgreementWebChromeClient(this));
		webView.setOnLongClickListener(new UserAgreementLongClickListener(this));
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setTextSize(TextSize.NORMAL);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		if (helpUrl != null) {
			webView.loadUrl(helpUrl);
		}
		
	}

}
