package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.fragment.NanjiFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LifeServiceActivityTest {

    /** ButterKnife's bound clicks pause all clicks until a posted message runs: a test before may have left it. */
    @Before
    public void clicksEnabled() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    // Created, started and shown only: onResume asks the fixed portal which blocks to show.
    @Test
    public void cachedSceneServicesOpenInTheGeekScreen() {
        CMCCApplication.sharedApp.getAppConfigHelper().putValue("geek", "{\"data\":[{\"shopName\":\"Cafe\",\"service\":["
                + "{\"serviceName\":\"Menu\",\"actionUrl\":\"http://127.0.0.1/menu\",\"iconHttpUrl\":\"\"},"
                + "{\"serviceName\":\"Pay\",\"actionUrl\":\"http://127.0.0.1/pay\",\"iconHttpUrl\":\"\"}]}]}");
        LifeServiceActivity a = Robolectric.buildActivity(LifeServiceActivity.class).create().start().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_geek).getVisibility());
        assertEquals("Cafe", ((TextView) a.findViewById(R.id.tv_shopname)).getText().toString());
        RecyclerView geek = (RecyclerView) a.findViewById(R.id.geek_recycleView);
        assertEquals(2, geek.getAdapter().getItemCount());

        geek.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JiKeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pay", next.getStringExtra("url"));
    }

    @Test
    public void boundClicksAndTheShowBaseBroadcastWork() {
        LifeServiceActivity a = Robolectric.buildActivity(LifeServiceActivity.class).create().start().get();
        a.findViewById(R.id.iv_sign).performClick();
        assertEquals(SouthBaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.ll_nanji_show).setVisibility(View.GONE);
        a.sendBroadcast(new Intent("com.chinamobile_show_base"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nanji_show).getVisibility());
    }

    /** Nothing in the app starts the screen (the manifest names it): resumed on a hotspot, it asks the portal (replacement.Discovery). */
    @Test
    public void theCitysLifeServicesShowAndTheSceneBlockPopsUpNearItsHotspot() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        WifiConfiguration edu = new WifiConfiguration();
        edu.SSID = "\"CMCC-EDU\"";
        edu.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).connect(edu, null);
        ActivityController<LifeServiceActivity> started = Robolectric.buildActivity(LifeServiceActivity.class).create().start();
        LifeServiceActivity a = started.get();
        View scene = a.findViewById(R.id.ll_nanji_show);
        scene.setVisibility(View.GONE);
        started.resume().visible();
        RecyclerView services = (RecyclerView) a.findViewById(R.id.recycleView);
        // The Guangzhou services of type 2; CMCC-EDU, a scene hotspot, is among the networks in range.
        assertTrue(Hosting.until(() -> services.getAdapter().getItemCount() == 2 && scene.getVisibility() == View.VISIBLE));
        services.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        services.layout(0, 0, 480, 800);
        View tower = services.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Canton tower tickets",
                ((TextView) tower.findViewById(R.id.fragment__internetlog_recycler_item_textview)).getText().toString());
        tower.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://content.example/life/tower.html", next.getStringExtra("url"));
    }

    /** The sign page that iv_sign opens: its script's closeH5 comes on the bridge's own thread and asks first. */
    @Test
    public void signPagesCloseAsksFirst() throws Exception {
        SouthBaseActivity a = Robolectric.buildActivity(SouthBaseActivity.class).setup().get();
        SouthBaseActivity.JsBridge client = (SouthBaseActivity.JsBridge)
                shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("client");
        Executors.newSingleThreadExecutor().submit(client::closeH5).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.south_base),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
    }

    /** A link on the sign page to another site opens in the browser, not in the view that holds the page's bridge. */
    @Test
    public void signPagesLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        SouthBaseActivity a = Robolectric.buildActivity(SouthBaseActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = shadowOf(web).getLastLoadedUrl();
        // No base address configured: the portal's page, over TLS as its number and IMEI ask.
        assertTrue(page.startsWith("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://content.example/life/tower.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://content.example/life/tower.html", next.getDataString());
    }

    /** No base address configured: back on a page that the sign page led to goes back to it, then out of the screen. */
    @Test
    public void signPagesBackGoesBackBeforeItCloses() throws Exception {
        SouthBaseActivity a = Robolectric.buildActivity(SouthBaseActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        String rules = "https://portal.example:7443/wlansoft/upload/sign/rules.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rules);
        shadowOf(web).pushEntryToHistory(rules);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Logged in to the south base service today: the table link opens the service's page with the account and token. */
    @Test
    public void signPagesTableLinkOpensTheServiceWhenLoggedInToday() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("free_num", Context.MODE_PRIVATE).edit()
                .putInt("login", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                .putString("nanjicount", "user01").putString("namjiToken", "t1").commit();
        SouthBaseActivity a = Robolectric.buildActivity(SouthBaseActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://table/");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://portal.example:7443/wlansoft/upload/caiyin/index.html?loginId=user01&token=t1&mobile="));
    }

    /** The first login to the south base service today: the table page opens for the account just logged in. */
    @Test
    public void signPagesTableLinkAfterTheServiceLoginOpensForItsAccount() throws Exception {
        SouthBaseActivity a = Robolectric.buildActivity(SouthBaseActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://table/");
        a.getSupportFragmentManager().executePendingTransactions();
        NanjiFragment login = (NanjiFragment) a.getSupportFragmentManager().findFragmentByTag("ss");
        // As the login dialog does on the service's reply: the account kept, then the token handed on.
        a.getSharedPreferences("free_num", Context.MODE_PRIVATE).edit().putString("nanjicount", "user02").commit();
        ((NanjiFragment.LoginResultListener) ReflectionHelpers.getField(login, "resultListener")).onSuccess("t2");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://portal.example:7443/wlansoft/upload/caiyin/index.html?loginId=user02&token=t2&mobile="));
    }
}
