package com.evledex.scanlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ScanGatewayLoginParam;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.Server;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanResultHandlerTest {

    private CaptureActivity activity;
    private ScanResultHandler handler;
    private HttpServer server;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its content view exists
        // before the handler runs.
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        handler = new ScanResultHandler(activity);
        // The message view is cleared, so text() only shows what this test produced.
        messageView().setText("");
    }

    @After
    public void tearDown() {
        // CallbackHolder and ServerConfig are singletons that outlive the test, so both are reset
        // here.
        CallbackHolder.getInstance().clearAll();
        ServerConfig.getInstance(activity).setServerUrl(null);
        if (server != null) {
            server.stop(0);
        }
    }

    private static Result scanned(String text) {
        // A result with no raw bytes and no points. Only the text and the QR_CODE format matter
        // here.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /** Serves one JSON reply for every path on 127.0.0.1 and points the SDK at it. */
    private void serve(final int status, final String json) throws Exception {
        // Port 0 picks a free port. The SDK URL set below ends in "/", and every path gets the
        // same status and body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServerConfig.getInstance(activity).setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Polls for up to 10 s and runs the main looper's pending tasks between checks, so posted
     * results reach the view. On timeout it returns quietly, and the next assertion reports the
     * failure.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void trustedOperateSceneOpensWebPage() {
        // A sceneId=3 code on this host opens the web page at once, with appId and
        // platform=Android appended. Without host login no uuid follows.
        handler.dealScanResult(scanned("http://qr.service.example/h5?sceneId=3"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://qr.service.example/h5?sceneId=3&appId="));
        assertTrue(url, url.endsWith("&platform=Android"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSceneWithoutHostLoginRestartsScan() {
        // A login code with no host login starts nothing, shows the failure text and keeps the
        // activity open for another scan.
        handler.dealScanResult(scanned("http://qr.service.example/login?sceneId=1&uuid=u1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.sc_scan_fail), text());
        assertFalse(activity.isFinishing());
    }

    private TextView messageView() {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (TextView) content.getChildAt(0);
    }

    private String text() {
        return messageView().getText().toString();
    }

    @Test
    public void interceptedOrEmptyResults() {
        handler.dealScanResult(scanned(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sc_scan_fail), text());

        // A listener that returns true from onInterceptScanResult takes the result over, and the
        // handler only finishes the activity.
        CallbackHolder.getInstance().setProcessListener(new ScanProcessListener() {
            public boolean onInterceptScanResult(String result) { return true; }
            public void onJumpLoginActivity() { }
            public void onScanError(String errorUuid) { }
        });
        handler.dealScanResult(scanned("http://elsewhere.example/x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textCardAndAddressesAreHandledThroughTheScanServer() throws Exception {
        // replacement.Scan: text and cards are analysed, addresses checked against data/scan-urls.txt.
        handler.dealScanResult(scanned("Meeting room 3, second floor"));
        // Text, cards and addresses are answered asynchronously, so each check waits for its text
        // first.
        idleUntil(() -> text().startsWith("Meeting"));
        assertEquals("Meeting room 3, second floor", text());

        handler.dealScanResult(scanned("BEGIN:VCARD\nVERSION:3.0\nFN:Li Lei\nTEL;TYPE=CELL:13800000001\nEND:VCARD"));
        idleUntil(() -> text().startsWith("Name"));
        // A vCard is shown as "Name: <FN>\nTel: <TEL>".
        assertEquals("Name: Li Lei\nTel: 13800000001", text());

        handler.dealScanResult(scanned("http://free-prize.example/win"));
        // A flagged address is shown as "DANGER\n" followed by the address.
        idleUntil(() -> text().startsWith("DANGER"));
        assertEquals("DANGER\nhttp://free-prize.example/win", text());

        handler.dealScanResult(scanned("http://wlan.10086.cn/news"));
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the first one found is kept
        // in the array.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://wlan.10086.cn/news", next[0].getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInOperateSceneReportsTokenAndCarriesUuid() throws Exception {
        CallbackHolder.getInstance().setScanParamCallback(new IGetScanParamCallback() {
            public ScanLoginParam getScanLoginParam() { return ScanLoginParam.obtain("tok", "13800000000"); }
            public ScanGatewayLoginParam getScanGatewayLoginParam() { return null; }
            public boolean getAppLoginState() { return true; }
        });
        handler.dealScanResult(scanned("http://qr.service.example/h5?sceneId=3"));
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        String url = next[0].getStringExtra("URL");
        // 23 is the length of "&platform=Android&uuid=". The rest of the URL is the uuid, 32
        // characters long.
        String uuid = url.substring(url.indexOf("&platform=Android&uuid=") + 23);
        assertEquals(32, uuid.length());
        // The token was reported to the scan server under "scan.token." plus that uuid.
        assertTrue(Server.state().containsKey("scan.token." + uuid));
    }

    @Test
    public void serverErrorCodeShowsNetworkTip() throws Exception {
        // An HTTP 500 with an empty JSON body must end in the network tip, not the general failure
        // text.
        serve(500, "{}");
        handler.dealScanResult(scanned("hello"));
        idleUntil(() -> activity.getString(R.string.sc_scan_fail_net_tip).equals(text()));

        assertEquals(activity.getString(R.string.sc_scan_fail_net_tip), text());
    }
}
