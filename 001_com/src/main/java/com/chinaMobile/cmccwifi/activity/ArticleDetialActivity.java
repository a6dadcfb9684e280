/*
 * Fetches one article, identified by the "serialId" and "columnId" extras, with a JSON POST
 * through OkHttpUtils. It shows the returned HTML body in a WebView and the returned title in the
 * header. BeanCallBack delivers the parsed ArticleDetialBean to onResponse, which calls
 * renderArticle. The SwipeRefreshLayout spinner is turned on before the first request. Pulling
 * down repeats the same request, and the WebViewClient turns the spinner on at page start and off
 * at page finish. Request errors are only logged.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ArticleDetialBean;
import com.chinamobile.cmccwifi.bean.ArticleParams;
import com.chinamobile.cmccwifi.bean.BeanCallBack;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 文章详情
 */

public class ArticleDetialActivity extends Activity {
    private WebView webView;
    private RelativeLayout titleBack;
    private TextView titleText;
    private String TAG = "ArticleDetialActivity";
    /**
     * Endpoint for every article request; loadArticle posts to it on the first load and on each
     * refresh.
     */
    private String articleUrl = "http://content.example/mpost/item/loadItemContent.do";
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setFullScreenStyle(this);
        setContentView(R.layout.activity_article_detial);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_article);
        webView = (WebView) findViewById(R.id.web_articledetial);
        titleBack = (RelativeLayout) findViewById(R.id.rl_title_back);
        titleText = (TextView) findViewById(R.id.tv_back_title);

        //设置一些webView属性
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //获得焦点
        webView.requestFocus();

        //设置系统加载主题
        swipeRefresh.setColorSchemeColors(Color.argb(255, 50, 154, 243));

        // Both ids default to 0 when the extras are absent, and that 0 is sent in the request
        // body.
        int serialId = getIntent().getIntExtra("serialId", 0);
        int columnId = getIntent().getIntExtra("columnId", 0);

        // The spinner is shown before the first request and cleared by onPageFinished once the
        // returned HTML loads. onError only logs and does not touch it.
        swipeRefresh.setRefreshing(true);
        loadArticle(serialId,columnId);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the ids read at creation, so it reloads the same article.
                loadArticle(serialId,columnId);
            }
        });

        //在当前WebView内打开http(s)链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For http and https links, the cache mode is set to LOAD_DEFAULT. The link is
                // loaded in this WebView only when getHitTestResult returns null. Every other case
                // falls back to the default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.getSettings().setCacheMode(
                            WebSettings.LOAD_DEFAULT);
                    WebView.HitTestResult stunt  =  view.getHitTestResult();
                    if (!TextUtils.isEmpty(url) && stunt  ==  null ) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
            }
        });

        setupBackButton();
    }

    private void setupBackButton() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Serializes ArticleParams to JSON as the request body and adds the "Mpost-bizId" header with
     * value "2017". The result is handled asynchronously by the callback.
     */
    private void loadArticle(int serialId, int columnId) {
        Log.e(TAG,"文章详情para=:" + new Gson().toJson(new ArticleParams(serialId,columnId)));
        Log.e(TAG,"文章详情para=:" + new Gson().toJson(new ArticleParams(serialId,columnId)));

        OkHttpUtils
                .postString()
                .url(articleUrl)
                .addHeader("Mpost-bizId","2017")
                .content(new Gson().toJson(new ArticleParams(serialId,columnId)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new BeanCallBack<ArticleDetialBean>() {
                    @Override
                    public void onResponse(ArticleDetialBean response, int id) {
                        renderArticle(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"e=:" + e.toString());
                    }
                    // Puts the response title in the header and loads the body's content string as
                    // HTML with UTF-8 encoding and a null base URL.
                    public void renderArticle(ArticleDetialBean response, int id) {
                        Log.e(TAG,"文章详情body=:" + response.getBody().getContent());
                        String html = response.getBody().getContent();
                        titleText.setText(response.getBody().getTitle());
                        webView.loadDataWithBaseURL(null, html, "text/html",
                                "utf-8", null);
                    }
                });
    }
}
