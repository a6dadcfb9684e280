/*
 * Shows a points-agreement or rule page in a full-screen WebView. The page's URL comes from the
 * "help_url" extra of the launching Intent. onCreate builds the layout and makes the back row
 * finish the activity. It then picks the header text by comparing that URL with the page
 * constants, keeping the agreement title when none matches. Finally it enables JavaScript and
 * UTF-8 text in the WebView and loads the URL only when the extra was given.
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
 * 流量币协议展示页面
 * 
 */
public class ScoreAgreementActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Intent extra key a caller sets to choose the page; its value is matched against the
	 * constants below by exact string equality.
	 */
	public static final String EXTRA_HELP_URL = "help_url";
	public static final String DEFAULT_HELP_PAGE = "file:///android_asset/score_user_agreement.htm";      //流量币协议
	public static final String DEFAULT_CHECKIN_PAGE = "http://portal.example/kf/qiandao-ex.html";              //签到规则
	public static final String DEFAULT_PRESENT_PAGE = "http://portal.example/kf/zengsong-ex.html";         //赠送规则
	public static final String DEFAULT_MM_PAGE = "http://store.example/pams2/l/s.do?j=l&p=72&c=11073";             //领流量
	public static final String DEFAULT_EXCHANGESCORE_PAGE = "http://portal.example/kf/mibi-ex.html";       //兑换流量币
	public static final String DEFAULT_REWORDS_PAGE = "http://portal.example/kf/youhuima-es.html";        //优惠码使用说明
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		LinearLayout title_back = (LinearLayout)findViewById(R.id.title_back);
		final TextView title_text = (TextView)findViewById(R.id.title_text);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreAgreementActivity.this.finish();
			}
		});
		title_text.setText(getString(R.string.score_user_agreement));
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_HELP_URL);
		// Each test calls equals on the constant, so a null url falls through every branch and
		// keeps the title set just above. DEFAULT_HELP_PAGE has no branch and keeps that title
		// too. Example: a url equal to DEFAULT_PRESENT_PAGE matches only the last branch.
		if(DEFAULT_REWORDS_PAGE.equals(url)){
			title_text.setText(getString(R.string.share_text_discount_desp));
		}else if(DEFAULT_CHECKIN_PAGE.equals(url)){       //签到规则
			title_text.setText("签到规则");
		}else if(DEFAULT_EXCHANGESCORE_PAGE.equals(url)){      //兑换流量币
			title_text.setText(getString(R.string.score_area_desp));
		}else if(DEFAULT_MM_PAGE.equals(url)){
			title_text.setText(getString(R.string.activities_get_flow));
		}else if(DEFAULT_PRESENT_PAGE.equals(url)){
			title_text.setText(getString(R.string.activities_give_present));
		}
		webView = new WebView(this);
		//显示WebView
		webView = (WebView)findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		// Page titles go to the activity's window title, which the no-title feature keeps off
		// screen; the title_text header is left as chosen above.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				ScoreAgreementActivity.this.setTitle(title);
			}
		});
		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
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
        // Without the extra the WebView stays blank rather than falling back to a default page.
        if(url != null) webView.loadUrl(url);
	}
}
