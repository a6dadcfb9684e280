package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LXManagerDetailActivityTest {

    private LXManagerDetailActivity open() {
        Intent in = new Intent().putExtra("phoneNum", "13800000000").putExtra("isNetworkAvailable", false);
        LXManagerDetailActivity a = Robolectric.buildActivity(LXManagerDetailActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void offlineTheSavedDetailPageIsShown() {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "managerDetailWlanUrl", "http://127.0.0.1/detail");
        LXManagerDetailActivity a = open();
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.phone_number_txt)).getText().toString());
        WebView web = (WebView) a.findViewById(R.id.wv_lx_manager_detail);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("http://127.0.0.1/detail", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutASavedPageTheLoadFails() {
        LXManagerDetailActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.wv_lx_manager_detail).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_loading).getVisibility());
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(a.getString(R.string.request_timeout), tip.getText().toString());
    }

    /** A link on the detail page to another site opens in the browser, not in the view that holds the page's bridge. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "managerDetailWlanUrl", "http://127.0.0.1/detail");
        LXManagerDetailActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.wv_lx_manager_detail);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "newtab:http://content.example/x.html");
        assertEquals("http://127.0.0.1/detail", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://content.example/x.html", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
        assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
    }
}
