/*
 * A WebView set up to fill a RelativeLayout parent, run JavaScript and never use the cache, with a
 * client that halts any load whose URL contains the text held in relayState.
 * shouldOverrideUrlLoading catches link navigation. onPageStarted catches loads begun by other
 * means, such as loadUrl, which skip shouldOverrideUrlLoading. Certificate errors cancel the load.
 */
package mail139.umcsdk.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class MyWebView extends WebView {
    private static String logTag = "MyWebView";

    private String relayState = "relayState";

    public  MyWebView(Context context){
        super(context);
        this.setVerticalScrollBarEnabled(false);        //remove the vertical scroll bar
        this.setHorizontalScrollBarEnabled(false);        //remove the Horizontal scroll bar
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.setWebViewClient(new RelayStateWebViewClient());
        WebSettings webSettings = this.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.enablePlatformNotifications();
    }

    private class RelayStateWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(logTag, "OverrideUrlLoading url" +url);
            // Returning true tells the WebView the app handled this URL, so the page is not
            // loaded.
            if (url.contains(relayState)) {
                view.stopLoading();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.d(logTag, "onPageStarted url" +url);
            if (url.contains(relayState)) {
                webView.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(logTag, "onPageFinished url:" +url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(logTag, "onReceivedError errorCode:" +errorCode);
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError err){
            //this method will be invoked when encounter certificate error
            handler.cancel();    //reject invalid ssl certificates
        }
    }
}
