package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    /**
     * The page URL is built from the account saved here, so it must be stored before the screen is
     * created.
     */
    private MeetingActivity open() {
        SharedPrefs.putEncryptedString(RuntimeEnvironment.getApplication(), "sp_key_account_info",
                JsonUtils.toJson(new CMCCEntity("13800000000", "")));
        return Robolectric.buildActivity(MeetingActivity.class).setup().get();
    }

    @Test
    public void opensTheRoomPageOfTheSavedNumberAndRoutesLinks() {
        MeetingActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://wlan.example/wlansoft/upload/sign/room.html?mobile=13800000000",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // tel: links open the dialer and links to other hosts open an ACTION_VIEW intent. Links on
        // the room page's own host load in the same WebView and start nothing.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "http://wlan.example/wlansoft/next.html");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("http://wlan.example/wlansoft/next.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsTheRetryPageAndReloadHidesIt() {
        MeetingActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // A load error swaps the WebView for the retry view. After reload the retry view is gone
        // and the WebView is back.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", "http://wlan.example/");
        assertNotNull(a.findViewById(R.id.reload));
        a.findViewById(R.id.reload).performClick();
        assertNull(a.findViewById(R.id.reload));
        assertNotNull(a.findViewById(R.id.webview));
    }

    @Test
    public void thePagesScanOpensTheScannerAndHandsTheCodeToThePageEscaped() throws Exception {
        MeetingActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The room page's script asks for a scan through its bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("client");
        // Calls the bridge method by name through reflection, the way the page's script would.
        bridge.getClass().getDeclaredMethod("getQRCodeScanning").invoke(bridge);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The camera's scanner reports a failed scan: the page is left as it is.
        String room = shadowOf(web).getLastLoadedUrl();
        // Result type 2 with RESULT_CANCELED must not load anything into the page.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("result_type", 2).putExtra("result_string", ""));
        assertEquals(room, shadowOf(web).getLastLoadedUrl());
        // A code it read goes to the page's script.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "a'b"));
        // The single quote is escaped so the argument stays one JavaScript string. For example,
        // a'b reaches the page as a\'b inside getQRCodeInfo('…').
        assertEquals("javascript:getQRCodeInfo('{\"qrcode\":\"a\\'b\"}')", shadowOf(web).getLastLoadedUrl());
    }
}
