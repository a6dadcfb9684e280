package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Portal logout through PortalLoginManager: the portal's logoff URL stays, the JVM's http.proxyHost
 * setting sends the request to a stand-in portal on 127.0.0.1, which records it and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginManagerTest {
    private ServerSocket server;
    private volatile String reply;
    private final List<String> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    StringBuilder req = new StringBuilder(in.readLine());
                    int length = 0;
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                        req.append('\n').append(h);
                        if (h.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(h.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    for (int n = 0; n < length; ) {
                        n += in.read(body, n, length - n);
                    }
                    synchronized (received) {
                        received.add(req.append("\n\n").append(body).toString());
                    }
                    byte[] out = reply.getBytes("UTF-8");
                    OutputStream os = s.getOutputStream();
                    os.write(("HTTP/1.1 200 OK\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    os.write(out);
                    os.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // The authenticator is a process-wide singleton holding the first state tool it was given: start afresh.
        java.lang.reflect.Field instance = PortalAuthenticator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /** As WelcomeActivity does: the application binds CMCCService and builds its CMCCManager. */
    static CMCCApplication readyApp() {
        Hosting.bindService();
        return (CMCCApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void logoutPostsSavedRequestAndReportsPortalCode() {
        CMCCApplication app = readyApp();
        SharedPrefs.putString(app, "logoutReq", "wlanuserip=10.1.2.3&actiontype=LOGOUT");
        CMCCState state = new CMCCState();
        state.setPreCookie("portal=p1");
        PortalLoginManager manager = new PortalLoginManager(app, new WlanStateChangeTool(state, app,
                app.getCmccManager().getMperferce(), ""), "LogoffURL=http://portal.example/logout&wlanuserip=10.1.2.3");

        reply = "<html><!--cmcccs|offline_res|7|busy|--></html>";
        assertFalse(manager.logout(app, "CMCC"));
        assertEquals(7, manager.getPortalResponse().getCode());
        String sent = received.get(0);
        assertTrue(sent, sent.startsWith("POST http://portal.example/logout HTTP/1.1"));
        assertTrue(sent, sent.contains("Cookie: portal=p1"));
        assertTrue(sent, sent.endsWith("\n\nwlanuserip=10.1.2.3&actiontype=LOGOUT"));

        reply = "<html><!--cmcccs|offline_res|0|ok|--></html>";
        assertTrue(manager.logout(app, "CMCC"));
        assertEquals(2, received.size());
    }
}
