package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The online check: the probe page is fetched through a stand-in proxy on 127.0.0.1 (the JVM's
 * proxy setting), which answers as the internet would (online) or as a portal would (offline).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginStateDetectorTest {

    private ServerSocket proxy;
    private volatile String page;

    @Before
    public void startProxy() throws Exception {
        proxy = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket s = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Skip header lines up to the blank line that ends a GET. If the client closes
                    // early, readLine returns null and the exception falls into the catch.
                    while (!in.readLine().isEmpty()) { }
                    byte[] body = page.getBytes("UTF-8");
                    OutputStream out = s.getOutputStream();
                    // Content-Length and Connection: close let the client read exactly the body
                    // and stop.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread blocked in accept never keeps the JVM from exiting.
        t.setDaemon(true);
        t.start();
        // These properties send plain-http URL connections to this socket, whatever host they
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void stopProxy() throws Exception {
        // Cleared so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.close();
    }

    @Test
    public void onlineOfflineAndNetworkFailure() throws Exception {
        page = "<html><a href=\"http://news.baidu.com\">news</a></html>";
        // A page linking to news.baidu.com counts as online (1). A portal form counts as offline
        // (0).
        assertEquals(1, new LoginStateDetector().detectLoginState());

        page = "<html><form action=\"http://portal.example/login\">portal</form></html>";
        assertEquals(0, new LoginStateDetector().detectLoginState());

        // An empty page matches neither case and gives -1.
        page = "";
        assertEquals(-1, new LoginStateDetector().detectLoginState());

        // Closing the socket also ends the serving loop. The refused connection then gives -1.
        proxy.close();
        assertEquals(-1, new LoginStateDetector().detectLoginState());
    }
}
