/*
 * Shows a scanned link in a WebView. onCreate inflates the layout, then initWebView sets up the
 * title bar, the progress bar and the WebView, and only then does loadUrlFromIntent load the "URL"
 * extra into the webView field that initWebView assigned. Page scripts reach the activity's
 * methods under the name newWindowInterface. Through them a page can close the screen, hand data
 * to InteractDataHandler or return to CaptureActivity. The installed clients report loading
 * progress and page titles back through onStateChanged and onTitleReceived.
 */
package com.evledex.scanlib.module.web;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.interfaces.jsbridge.JsScanInterface;
import com.evledex.scanlib.ui.BaseActivity2;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.StringUtil;
import com.evledex.scanlib.util.ViewUtil;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

/**
 * 业务场景：扫描二维码后，本SDK接管二维码（链接的扫描）
 */
public class WebActivity extends BaseActivity2 implements
    JsScanInterface,
    WebPageClient.PageTitleListener{


  private WebView webView;
  private ProgressBar progressBar;
  private TextView titleView;

  /**
   * A missing "URL" extra yields null, which is passed to loadUrl as is.
   */
  private void loadUrlFromIntent() {
    String url = getIntent().getStringExtra("URL");
    webView.loadUrl(url);
  }

  /**
   * A new InteractDataHandler is built for every call, so no handler state carries over between
   * messages.
   */
  private void handleInteractData(String data) {
    InteractDataHandler handler = new InteractDataHandler(this);
    handler.handleInteractData(data);
  }

  private void setupProgressBar() {
    progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

    // Both colours come from theme attributes, and each value's data field is used directly as a
    // packed colour.
    TypedValue web_progress_color = new TypedValue();
    TypedValue sc_theme_bg_color = new TypedValue();
    getTheme().resolveAttribute(R.attr.sc_web_progress_color, web_progress_color, true);
    getTheme().resolveAttribute(R.attr.sc_theme_bg_color, sc_theme_bg_color, true);

    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(ViewUtil.dpToPx(this, 10.0F));
    gradientDrawable.setColor(web_progress_color.data);
    // The clip layer shows a left-anchored slice of the rounded bar whose width follows the
    // drawable level. It uses the same 10dp radius as the background.
    ClipDrawable progressDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

    GradientDrawable backgroundDrawable = new GradientDrawable();
    backgroundDrawable.setCornerRadius(ViewUtil.dpToPx(this, 10.0F));
    backgroundDrawable.setColor(sc_theme_bg_color.data);

    // Layer 0 is drawn first, so the background sits under the progress slice.
    Drawable[] drawables = new Drawable[2];
    drawables[0] = backgroundDrawable;
    drawables[1] = progressDrawable;
    LayerDrawable layerDrawable = new LayerDrawable(drawables);

    progressBar.setProgressDrawable(layerDrawable);
  }

  private void setupTitleBar() {
    LinearLayout llyBack = (LinearLayout)findViewById(R.id.lly_back);
    titleView = (TextView)findViewById(R.id.tv_title);
    titleView.setText(R.string.sc_scan_result_title);
    llyBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  public void initWebView() {
    setupTitleBar();

    setupProgressBar();

    webView = (WebView) findViewById(R.id.web_view);
    // Exposes this activity's @JavascriptInterface methods to page scripts. configure then throws
    // IllegalArgumentException unless the activity implements JsScanInterface.
    webView.addJavascriptInterface(this, "newWindowInterface");

    WebViewConfigurator webViewConfigurator = new WebViewConfigurator();
    webViewConfigurator.configure(this, webView);
  }

  @Override
  public void onStateChanged(int state) {
    // state is used as a 0–100 progress value. 0 shows the bar and 100 hides it. A value such as
    // 45 only moves the fill and leaves visibility unchanged.
    progressBar.setProgress(state);
    if (state == 0) {
      progressBar.setVisibility(View.VISIBLE);
    } else if (state == 100) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTitleReceived(String title) {
    // A null title is ignored, so the scan-result title set in setupTitleBar stays until a page
    // provides one.
    if (titleView != null && title != null) {
      titleView.setText(title);
    }
  }

  @Override
  @android.webkit.JavascriptInterface
  public void backToHostApp() {
    LogUtil2.infoTagged("WebActivity","backToHostApp is called");
    // JavaScript bridge calls arrive off the UI thread, so finish is posted to it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  @Override
  @android.webkit.JavascriptInterface
  public void interactData(final String data) {
    LogUtil2.infoTagged("WebActivity", "interactData is called, data:" + data);
    if (StringUtil.isEmpty(data)) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        handleInteractData(data);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sc_activity_web);
    initWebView();
    loadUrlFromIntent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The WebView is detached from its parent and its history is cleared before destroy(). The
    // field is then nulled so the checks here skip it on a repeat call.
    if (webView != null) {
      webView.removeAllViews();
      ViewGroup parent = (ViewGroup) webView.getParent();
      parent.removeView(webView);
      webView.setTag(null);
      webView.clearHistory();
      webView.destroy();
      webView = null;
    }
    if (progressBar != null) {
      progressBar.setProgress(0);
      progressBar = null;
    }
  }

  @Override
  @android.webkit.JavascriptInterface
  public void rescanQRCode() {
    LogUtil2.infoTagged("WebActivity","rescanQRCode is called");
    Intent intent = new Intent(this, CaptureActivity.class);
    // CLEAR_TOP closes activities above an existing scanner in its task. This page then finishes
    // so it is not returned to.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
