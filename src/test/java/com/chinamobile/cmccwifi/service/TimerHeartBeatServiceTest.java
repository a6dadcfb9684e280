package com.chinamobile.cmccwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The heartbeat timer: on each beat it first checks the login state (the probe page goes through
 * a stand-in on 127.0.0.1 via the JVM's http.proxyHost setting); a portal answer means offline.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerHeartBeatServiceTest {
    private ServerSocket server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    received.add(in.readLine());
                    while (!in.readLine().isEmpty()) { }
                    byte[] body = "<html><form action=\"http://portal.example/login\">portal</form></html>".getBytes("UTF-8");
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    @Test
    public void beatFindsClientOfflineThenBroadcastsAndStops() throws Exception {
        Hosting.bindService();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        // As WlanStateChangeTool starts it after a portal login.
        TimerHeartBeatService service = Robolectric.buildService(TimerHeartBeatService.class,
                new Intent(app, TimerHeartBeatService.class)).create().startCommand(0, 1).get();
        assertTrue(received.isEmpty());
        // The default interval is 2 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertEquals("GET http://www.baidu.com HTTP/1.1", received.get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        boolean offline = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            offline |= "com.chinamobile.cmccwifi.SendOfflineMsg".equals(sent.getAction());
        }
        assertTrue(offline);
    }
}
