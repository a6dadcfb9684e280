/*
 * Shows the provider's authorization page in a full-screen dialog and reports the result through a
 * TokenListener built around the caller's CallbackGetAccessToken. The constructor builds the
 * authorize URL and the listener. onCreate sets up a progress dialog and a WebView, which loads
 * that URL. AuthnWebViewClient watches each navigation for a URL starting with REDIRECT_URI;
 * handleUrl then pulls the authCode parameter out with decodeUrl and passes the parsed result to
 * the listener. Back presses and load errors send fixed error results through the same listener,
 * and every close goes through dismiss, which clears cookies.
 */
package mail139.umcsdk.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URLDecoder;

import mail139.umcsdk.util.NetworkUtil;
import mail139.umcsdk.interfaces.CallbackGetAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转登陆页面
 *
 */
public class AuthDialog extends Dialog {

    private static String TAG = "AuthnDialog";
    private static final String AUTHN_HOST = "https://auth.example/omee-aus/services/oauth/authorize?";
    /**
     * Translucent theme without a title bar, passed to the Dialog constructor so the WebView page
     * is the only visible content.
     */
    private static int theme = android.R.style.Theme_Translucent_NoTitleBar;
    private ProgressDialog mProgress;
    private WebView mWebView;
    private RelativeLayout mContainer;
    private String mUrl;

    private TokenListener mListener;
    private Context mContext;
    /**
     * Static, so every constructor call overwrites it: all open dialogs match redirects against
     * the redirectUri of the most recently constructed one.
     */
    private static String REDIRECT_URI = "https://203.0.113.10:18443/uas/testIdmp.shtml";

    public AuthDialog(Context context,final String appId,final String APPSEC,final String redirectUri,final String scope,
                      final CallbackGetAccessToken callback)
    {
        super(context, theme);
        mContext = context;
        REDIRECT_URI=redirectUri;
        // Failure results carry an integer errorcode, which is forwarded to the callback as a
        // string. A result whose JSON lacks "result" or "errorcode" ends in the catch branch
        // instead.
        mListener = new TokenListener() {
            public void onGetTokenComplete(JSONObject obj) {
                try {
                    int reslt = obj.getInt("result");
                    if (reslt == 0) {
                        // the fields are only read, nothing is passed on
                        obj.getString("token");
                        obj.getString("codetype");
                    } else {
                        int nErrCode = obj.getInt("errorcode");
                        callback.onCallback(false, nErrCode + "", "get auth code fail", null,null,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Fixed code string used when the result object cannot be read as expected.
                    callback.onCallback(false, "888", "get auth code from json fail", null,null,null);
                }
            }
        };
        // With appId A, scope S and redirectUri R this gives the host followed by
        // responseType=code&clientId=A&scope=S&display=mobile&redirectUri=R&clientState=123. The
        // values are appended as given, without URL encoding.
        mUrl = (new StringBuilder()).append(AUTHN_HOST)
                .append("responseType=code&")
                .append("clientId=").append(appId)
                .append("&scope=").append(scope)
                .append("&display=mobile&")
                .append("redirectUri=").append(redirectUri)
                .append( "&clientState=123").toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mProgress must exist before initWebView, because the client's onPageStarted and
        // onPageFinished use it once loadUrl starts.
        mProgress = new ProgressDialog(mContext);
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setMessage("Loading...");
        // While the modal progress dialog is showing it receives key events, so a released Back
        // key is routed to this dialog's onBackPressed to cancel the whole flow.
        mProgress.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);    //hide title bar
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mContainer = new RelativeLayout(mContext);
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        initWebView();

        addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * The WebView loads mUrl before it is added to mContainer; the container is attached to the
     * window afterwards in onCreate.
     */
    private void initWebView() {
        mWebView = new WebView(mContext);
        mWebView.setVerticalScrollBarEnabled(false);        //remove the vertical scroll bar
        mWebView.setHorizontalScrollBarEnabled(false);        //remove the Horizontal scroll bar
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mWebView.setWebViewClient(new AuthnWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // Pages are always fetched from the network, never served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.enablePlatformNotifications();
        mWebView.loadUrl(mUrl);
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mContainer.addView(mWebView, parms);
        mContainer.setGravity(Gravity.CENTER);
    }

    @Override
    public void onBackPressed() {
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        mListener.onGetTokenComplete(ResultParser.errorResult(102121,
                "auth_code"));
        dismiss();
    }

    private class AuthnWebViewClient extends WebViewClient {
        /**
         * A navigation to the redirect URI is consumed here: the code is extracted, loading stops,
         * the dialog closes, and true stops the WebView from requesting that URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "OverrideUrlLoading url" + url);
            if (url.startsWith(REDIRECT_URI)) {
                handleUrl(url);
                view.stopLoading();
                dismiss();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url" + url);
            if (url.startsWith(REDIRECT_URI)) {
                handleUrl(url);
                webView.stopLoading();
                dismiss();
            } else {
                mProgress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url:" + url);
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError errorCode:" + errorCode);
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                mListener.onGetTokenComplete(ResultParser.errorResult(102101,
                        "auth_code"));
            } else {
                mListener.onGetTokenComplete(ResultParser.errorResult(errorCode, "auth_code"));
            }
            dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
            //this method will be invoked when encounter certificate error
            handler.cancel();    //reject invalid ssl certificates
        }
    }

    /**
     * Reports a fixed error code when no authCode parameter is found in the redirect.
     */
    private void handleUrl(String url) {
        String strResult = decodeUrl(url);
        if (strResult != null) {
            JSONObject obj = ResultParser.parseResult(strResult, "auth_code");
            mListener.onGetTokenComplete(obj);
        } else {
            mListener.onGetTokenComplete(ResultParser.errorResult(102199,
                    "auth_code"));
        }
    }

    @Override
    public void dismiss() {
        CookieManager.getInstance().removeAllCookie();
        WebView.disablePlatformNotifications();
        super.dismiss();
    }

    /**
     * For a URL ending "?a=1&authCode=x%2By" the query splits into "a=1" and "authCode=x%2By". The
     * first argument containing "authCode" anywhere yields the text after its first "=", decoded
     * to "x+y".
     */
    private String decodeUrl(String url) {
        String[] ss = url.split("\\?");
        String[] sArgs = ss[1].split("&");
        for (String sArg : sArgs) {
            if (sArg.contains("authCode")) {
                return URLDecoder.decode(sArg.split("=")[1]);
            }
        }
        return null;
    }

}
