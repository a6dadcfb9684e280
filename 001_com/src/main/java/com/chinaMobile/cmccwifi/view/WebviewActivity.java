/*
 * Opens the address passed in the "url" intent extra in an in-app browser screen that has a title
 * bar, a back button and a popup menu. onCreate loads the page and then calls initWebView. That
 * method adds a thin progress bar inside the WebView and sets a ChromeClient that drives the bar
 * and the title text. It also sets a client that keeps link clicks in this view. The hardware back
 * key steps back through the WebView history before leaving the screen. Downloads are handed to
 * another app, and onDestroy detaches and destroys the WebView.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class WebviewActivity extends Activity{

	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	private ImageView menuButton;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.customer_webview);
		url = getIntent().getStringExtra("url");
		// If the extra is missing or empty, nothing is loaded, but the screen still opens with an
		// empty page.
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
		
		LinearLayout backView = (LinearLayout) findViewById(R.id.title_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebviewActivity.this.finish();
			}
		});
		
		titleView = (TextView)findViewById(R.id.tv_title);
		menuButton = (ImageView)findViewById(R.id.iv_popuwindow);
		
		initWebView();
	}
	
	private void initWebView() {
		initProgressBar();
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			 @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		      }
		});
		
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setInitialScale(25);  //初始缩放为25%
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setJavaScriptEnabled(true);  
        
		//处理下载
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
            	//发送到系统浏览器下载
            	Uri uri = Uri.parse(url);   
            	// The download address is sent out as an ACTION_VIEW intent, so whichever app
            	// handles that URI does the download.
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
            	startActivity(intent);
			}
		});
		
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup receives the address from the intent. After the user navigates, this
				// is no longer the page on screen.
				new WebViewPopWindow(WebviewActivity.this, url).toggle(menuButton);
			}
		});
		
		WindowUtils.configureWebView(webView);
	}
	
	private void initProgressBar() {
		// The bar becomes a child of the WebView itself. Its AbsoluteLayout params are full width,
		// 10 pixels tall, at x 0 and y 0, so it sits across the top edge of the page.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0);  
		progressBar.setLayoutParams(lp);
		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(R.drawable.webview_progress);
		progressBar.setProgressDrawable(drawable);
		webView.addView(progressBar);
	} 

	public class ChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			view.requestFocus();
			progressBar.setProgress(newProgress);
			// The bar is hidden only at exactly 100 and shown for every other value, so the next
			// page load makes it visible again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) { 
			super.onReceivedTitle(view, title);
			// The text is read from webView.getTitle() rather than from the title argument. An
			// empty title leaves the previous text in place.
			if(titleView != null && !TextUtils.isEmpty(webView.getTitle())){
				titleView.setText(webView.getTitle());
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history. On the first page it falls through
		// to the default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// 返回键退回
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached from the root layout before destroy, so it is no longer part
			// of the view tree when it is released.
			LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
			rootLayout.removeView(webView);
			webView.destroy();
		}
		super.onDestroy();
	}
}
