package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The online check goes through the JVM proxy: a stand-in on this machine that answers as the internet would. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftCertificateActivityTest {

    private ServerSocket proxy;

    /**
     * Runs after every test. It clears both proxy properties so later HTTP in the same JVM goes
     * direct and not to a port that is now closed.
     */
    @After
    public void noProxy() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (proxy != null) {
            proxy.close();
        }
    }

    private void proxy(boolean internet) throws Exception {
        // Port 0 takes any free port. The socket is bound to loopback only, so the properties
        // below point at this machine.
        proxy = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        final ServerSocket server = proxy;
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                // Reads the request headers up to their blank line before answering. A stream
                // closed first makes readLine return null, which throws and ends the thread in the
                // catch.
                while (!in.readLine().isEmpty()) { }
                byte[] body = "<html><a href=\"http://news.baidu.com\">news</a></html>".getBytes("UTF-8");
                OutputStream out = s.getOutputStream();
                // Content-Length and Connection: close let the client read exactly this body and
                // stop.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
            } catch (Exception e) {
                // closed
            }
        });
        // A daemon thread, so an accept that never gets a connection cannot keep the JVM running.
        t.setDaemon(true);
        if (internet) {
            t.start();
        } else {
            // Offline, the socket closes before any connection arrives, so the check's connect is
            // refused.
            proxy.close();
        }
        // Set in both cases: offline, the check still goes to the closed local port and never
        // reaches the real network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private static MyGiftCertificateActivity open() throws Exception {
        Hosting.bindService();
        MyGiftCertificateActivity a = Robolectric.buildActivity(MyGiftCertificateActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // Waits at most 200 × 20 ms = 4 s for a load, idling the main looper so posted work runs.
        for (int i = 0; i < 200 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(web).getWebViewClient());
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith("http://m.giftcard.example/home/index2?appId="));
        return a;
    }

    @Test
    public void onlineLoadsTheGiftPage() throws Exception {
        proxy(true);
        MyGiftCertificateActivity a = open();
        assertEquals(null, a.findViewById(R.id.reload));
    }

    @Test
    public void noInternetLoadsItBehindTheErrorViewWhichReloads() throws Exception {
        proxy(false);
        MyGiftCertificateActivity a = open();
        View reload = a.findViewById(R.id.reload);
        ViewGroup page = (ViewGroup) a.findViewById(R.id.webview).getParent();
        // The error view is added beside the web view in its parent, making 2 children. The click
        // removes it, leaving 1.
        assertEquals(2, page.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());

        reload.performClick();
        assertEquals(1, page.getChildCount());
        assertEquals(null, a.findViewById(R.id.reload));
    }
}
