/*
 * Hosts a BrowserCore web view with a cover FrameLayout and a centered indeterminate ProgressBar
 * stacked above it, and animates moves between local pages (URLs without "http"). onPageStarted
 * snapshots the current page into the cover's background when the target is local, and shows the
 * progress bar for http URLs that are new or being retried. onPageFinished, when both the previous
 * and the new URL are local, uses urlTrackMap to pick forward or backward animations. It then
 * starts an optional page flip from the snapshot, animates the cover out and the web view in.
 * WebPageAnimationListener hides the cover and calls page JavaScript when these end.
 */
package com.iflytek.mmp.core.webcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.iflytek.mmp.core.webcore.animation.PageWidget;
import com.iflytek.mmp.core.webcore.animation.WebPageAnimationComponents;

import java.util.concurrent.ConcurrentHashMap;

import com.iflytek.common.log.DebugLog;

public class BrowserContainer extends FrameLayout implements BrowserCoreListener {

	static final String tag = BrowserContainer.class.getSimpleName();

	BrowserCore browserCore;
	FrameLayout coverLayout;
	
	WebPageAnimationComponents webPageAnimation;
	private ProgressDialog progressDialog;
	private Context context;
	private String currentUrl;
	/**
	 * Values are Booleans; an entry of false under a key made of the old URL followed by the new
	 * URL marks that move as a return, so it plays the index-1 (backward) animations.
	 */
	private ConcurrentHashMap urlTrackMap;    // 由url+previousUrl组成的key，我们记录动画状态
	private WebPageAnimationListener animListener;
	private PageWidget mPageWidget;
	/**
	 * Set by NativeUI's retry action and cleared at the end of the next onPageStarted, so it
	 * forces the progress bar for that one page start even when the URL is already in history.
	 */
	boolean isRetring;
	
	private ProgressBar progressBar;

	public BrowserContainer(Context context, boolean isAllowPautoPlay) {
		super(context);
		init(context, isAllowPautoPlay);
	}

	public BrowserContainer(Context context) {
		super(context);
		init(context, true);
	}

	/**
	 * copy view到coverLayout背景.
	 */
	private void copyView() {
		// The cache must be enabled for getDrawingCache to build a bitmap, and destroying it first
		// forces a fresh capture of the page shown now rather than an older bitmap.
		if (!browserCore.isDrawingCacheEnabled())
			browserCore.setDrawingCacheEnabled(true);
		// reset
		browserCore.destroyDrawingCache();

		Bitmap cacheBitmap = browserCore.getDrawingCache();
		// A null cache leaves the cover background unchanged, so startFlipAnimation may reuse an
		// older background or skip the flip.
		if (cacheBitmap == null) {
			DebugLog.warn(tag, "getDrawingCache is null");
		} else {
			final BitmapDrawable image = new BitmapDrawable(cacheBitmap);
			coverLayout.setBackgroundDrawable(image);
			DebugLog.debug(tag, "copyView to coverLayout, current url is " + currentUrl);
		}
	}

	/**
	 * Compares by identity over direct children only; startFlipAnimation uses it so mPageWidget,
	 * which the listener removes at animation end, is added back only when absent.
	 */
	private boolean isChildViewExist(ViewGroup parent, View child) {
		boolean isExisted = false;
		int count = parent.getChildCount();

		for (int i = 0; i < count; i++) {
			if (parent.getChildAt(i) == child) {
				isExisted = true;
				break;
			}
		}
		return isExisted;
	}

	/**
	 * Scans a copy of the whole back/forward list, including forward entries, for an exact string
	 * match of the URL.
	 */
	private boolean isHistoryUrl(String url) {
		boolean isHistory = false;
		WebBackForwardList webBackForwardList = browserCore.copyBackForwardList();
		int end = webBackForwardList.getSize();
		for (int i = 0; i < end; i++) {
			if (webBackForwardList.getItemAtIndex(i).getUrl().equals(url)) {
				isHistory = true;
				break;
			}
		}

		return isHistory;
	}
	
	/**
	 * 开始翻页动画
	 * 
	 * @param isNext
	 *            翻页方向
	 * @param duration
	 *            动画时长
	 */
	private void startFlipAnimation(boolean isNext, int duration) {
		if (!(coverLayout.getBackground() instanceof BitmapDrawable)) {
			DebugLog.warn(tag, "no page snapshot for flip animation");
			return;
		}
		coverLayout.setVisibility(View.VISIBLE);
		// The widget is sized to this container on every flip, so a resize between flips is picked
		// up.
		mPageWidget.setScreen(this.getWidth(), this.getHeight());

		if (!isChildViewExist(coverLayout, mPageWidget)) {
			coverLayout.addView(mPageWidget);
		}
		// copyView ran earlier and left a BitmapDrawable as background, checked above.
		Bitmap copyBitmap = ((BitmapDrawable) coverLayout.getBackground()).getBitmap();
		
		mPageWidget.startAnimationForOnce(isNext, Bitmap.createBitmap(copyBitmap), null, duration);
		
		// Clears the snapshot from the cover (color 0 is transparent) so only the widget's own
		// drawing of the page shows.
		coverLayout.setBackgroundColor(0); // 背景
		// An alpha of 1 to 1 changes nothing on screen; it acts as a timer whose end reaches
		// animListener, which hides and empties the cover because a flip duration is set. For
		// duration 800 the cover is cleared after 400 ms.
		AlphaAnimation hearderInAnim = new AlphaAnimation(1, 1);
		hearderInAnim.setDuration(duration / 2);
		coverLayout.startAnimation(hearderInAnim);
		hearderInAnim.setAnimationListener(animListener);
	}

	public void addBrowscoreListener(BrowserCoreListener listener) {
		browserCore.addListener(listener);
	}

	/**
	 * 去掉等待框.
	 */
	public void dismissProgressDialog() {
		progressBar.setVisibility(View.GONE);
	}

	public BrowserCore getBrowserCore() {
		return browserCore;
	}
	
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Child order sets drawing order in this FrameLayout: the web view at the bottom, the cover
	 * above it, the progress bar on top. If the asset drawable fails to parse, the error is logged
	 * and the bar keeps its default drawable.
	 */
	public void init(Context context, boolean isAllowPautoPlay) {
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		this.context = context;
		browserCore = new BrowserCore(context, isAllowPautoPlay);
		browserCore.addListener(this);
		coverLayout = new FrameLayout(context);
		addView(browserCore);
		addView(coverLayout);
		
		coverLayout.setVisibility(View.GONE);
		webPageAnimation = new WebPageAnimationComponents();
		browserCore.registerComponents("WebPageAnimation", webPageAnimation);
		urlTrackMap = new ConcurrentHashMap();
		animListener = new WebPageAnimationListener(this);
		
		mPageWidget = new PageWidget(context);

		browserCore.registerComponents("NativeUI", new NativeUI(this));
		
		//add progress bar
		ProgressBar bar = new ProgressBar(context);
		
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		bar.setLayoutParams(l);
		bar.setVisibility(GONE);
		this.progressBar = bar;
		
		try {
			XmlResourceParser parser = context.getAssets().openXmlResourceParser("assets/progressBar/color_progress_bar.xml");
			Drawable d = Drawable.createFromXml(context.getResources(), parser);
			bar.setIndeterminateDrawable(d);
		} catch (Exception e) {
			DebugLog.error(tag, "parse progressBar drawable file faile", e);
		}
		
		addView(bar);
	}
	
	public boolean isLoadingError() {
		return browserCore.isLoadingError();
	}

	public void loadUrl(String url) {
		browserCore.loadUrl(url);
	}

	@Override
	public void onBefortePageStarted(WebView view, String url) {
	}

	
	public void onDestroy() {
		dismissProgressDialog();
		browserCore.onDestroy();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DebugLog.debug(tag, "onPageFinished, nurl is " + url + " ,current url is " + currentUrl + " ,webview url is " + browserCore.getUrl());

		// Animates only local-to-local moves; the first page (currentUrl still null) and any move
		// from or to an http URL pass straight to the bar and URL update below.
		if (currentUrl != null && !currentUrl.equals("") && (!currentUrl.contains("http") && !url.contains("http"))) {
			String newUrl;
			String reverseUrl;
			boolean isInAni;
			boolean isOutAni;
			String key;
			Animation outAnimation = null;
			Animation inAnimation = null;

			newUrl = currentUrl + url;
			reverseUrl = url + currentUrl;

			// Example: from "a.html" to "b.html", key "a.htmlb.html" is absent, so the forward
			// branch runs and stores "b.htmla.html" as false. Going back from b to a then finds
			// false and plays the backward animations with the flip direction reversed. Entries
			// are never removed.
			if (urlTrackMap.get(newUrl) != null && !(Boolean) urlTrackMap.get(newUrl)) {
				isInAni = true;
				isOutAni = false;
			} else {
                isInAni = false;
                isOutAni = true;
			}
			
			// this is new url
			if (isOutAni) {
				outAnimation = webPageAnimation.commonOutAnimations[0];
				inAnimation = webPageAnimation.commonInAnimations[0];
				
				if (webPageAnimation.flipPageDuration != -1) {  //翻页动画
					startFlipAnimation(webPageAnimation.flipPageDirection, webPageAnimation.flipPageDuration);
				}
				
				// Only adds when absent, so the direction recorded first for a pair is kept.
				if (urlTrackMap.get(reverseUrl) == null) {
					DebugLog.debug(tag, "reverseUrlTrack is null, so add in map");
					key = reverseUrl;
					urlTrackMap.put(key, false); // 记录反向url，返回时使用反向动画
				}
			} else if (isInAni) {
				outAnimation = webPageAnimation.commonOutAnimations[1];
				inAnimation = webPageAnimation.commonInAnimations[1];
				
				if (webPageAnimation.flipPageDuration != -1) {  //翻页动画
					startFlipAnimation(!webPageAnimation.flipPageDirection, webPageAnimation.flipPageDuration);
				}
			}

			if (outAnimation != null) {
				coverLayout.setVisibility(View.VISIBLE);
				coverLayout.startAnimation(outAnimation);
				outAnimation.setAnimationListener(animListener);
			}

			if (inAnimation != null) {
				browserCore.startAnimation(inAnimation);
				inAnimation.setAnimationListener(animListener);
			}
		}
		
		dismissProgressDialog();
		// Updated after every finished page, http ones included, so the next pair is judged
		// against the last loaded URL.
		currentUrl = url;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugLog.debug(tag, "onPageStarted, new url is " + url + " ,current url is " + currentUrl + " ,webview url is " + browserCore.getUrl());

		// 非历史url或者为重试时显示等待框
		if (url != null && url.contains("http") && (!isHistoryUrl(url) || isRetring)) {
			this.showProgressDialog();
		}

		// Snapshot the old local page so the cover can animate it out.
		if (url != null && !url.contains("http")) {
			copyView();
		}
		
		isRetring = false;
	}


	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		DebugLog.debug(tag, "onProgressChanged, newProgress is " + newProgress);
		// Show progress to dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage("loading... " + newProgress + "%");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		dismissProgressDialog();
	}

	public void setExternalDownloader(ExternalDownloader downloader) {
		browserCore.setExternalDownloader(downloader);
	}

	public void setProgressBarDrawable(Drawable d) {
		progressBar.setIndeterminateDrawable(d);
	}
	
	public void setWebViewBackgroundColor(int color) {
		browserCore.setBackgroundColor(color);
	}

	public void setWebViewLayoutParams(int width, int height) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
		browserCore.setLayoutParams(p);
	}

	public void showProgressDialog() {
	
		// The constructor's context must be an Activity, or this cast throws ClassCastException.
		if (((Activity) context).isFinishing()) {
			DebugLog.warn(tag, "activity isFinishing now, can't show progressDialog");
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
