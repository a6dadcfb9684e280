/*
 * Tests how the portal authenticator's pre-login detection sorts the reply to its start request
 * into a result code. For a portal page, it also checks that the authenticator reads the login
 * form's hidden fields and the portal cookie. A local socket server is installed as the JVM's HTTP
 * proxy, so every plain http request the authenticator makes arrives there. A request line that
 * names portal.example gets the guide page with a cookie, and every other request gets the reply
 * the current test stored. The singleton is cleared by reflection before each test, and each
 * detection also clears the session.
 */
package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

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
import org.robolectric.RuntimeEnvironment;

/**
 * Portal detection (pre-login) through a stand-in on 127.0.0.1: the code's start page stays, the
 * JVM's http.proxyHost setting sends every request to the stand-in, which answers per host.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalAuthenticatorTest {
    /**
     * The comment marker plus a loginform whose hidden fields hold the AC name, user IP and AC IP.
     * The first test expects these back, with getAcRegionCode giving 100, the third dot-separated
     * field of the AC name.
     */
    private static final String GUIDE = "<html><body><!--cmcccs|login_req|ok-->"
            + "<form name=\"loginform\" action=\"http://portal.example/login\" method=\"post\">"
            + "<input type=\"hidden\" name=\"wlanacname\" value=\"0001.0010.100.00\"/>"
            + "<input type=\"hidden\" name=\"wlanuserip\" value=\"10.1.2.3\"/>"
            + "<input type=\"hidden\" name=\"wlanacip\" value=\"192.168.0.1\"/>"
            + "</form></body></html>";
    private ServerSocket server;
    /**
     * Written on the test thread in detect and read on the server thread. Volatile makes the
     * accept loop see the reply set for the current detection.
     */
    private volatile String baiduReply;
    private CMCCState state;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and the loopback binding keeps the server
        // local. stop() closes it, which makes the blocked accept throw and ends the loop.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                // Connections are served one at a time. Try-with-resources closes each socket
                // after its reply, and that close is what ends the response body.
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String line = in.readLine();
                    // Reads and drops the header lines up to the blank line. If a client closes
                    // before sending anything, line is null, the contains call below throws, and
                    // the catch drops that connection.
                    for (String h = line; h != null && !h.isEmpty(); h = in.readLine()) {
                        // the GETs carry no body: the headers end the request
                    }
                    String reply = line.contains("portal.example")
                            ? "200 OK\r\nSet-Cookie: portal=p1\r\n\r\n" + GUIDE : baiduReply;
                    OutputStream out = s.getOutputStream();
                    // replaceFirst inserts the header before the first blank line, which is the
                    // end of the headers. For example, 200 OK, blank line, body becomes HTTP/1.1
                    // 200 OK, Connection: close, blank line, body. With no Content-Length, the
                    // client reads the body until the socket closes.
                    out.write(("HTTP/1.1 " + reply.replaceFirst("\r\n\r\n", "\r\nConnection: close\r\n\r\n")).getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread, so the loop blocked in accept never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        // JVM-wide proxy properties, read by the standard URL connection classes for plain http
        // URLs. They apply to every later request in the process until stop() clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // A fresh state for every test. The redirect test reads the portal cookie back from its
        // pre-cookie.
        state = new CMCCState();
        // The authenticator is a process-wide singleton holding the first state tool it was given: start afresh.
        java.lang.reflect.Field instance = PortalAuthenticator.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access. Passing null as the
        // target is allowed because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() throws Exception {
        // Cleared so that later tests in the same JVM are not sent to a port that is about to
        // close.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /**
     * Stores the reply the server gives for non-portal hosts, then gets the singleton with a new
     * state tool. It clears the session so no earlier detection's session is reused, and returns
     * the authenticate result code. judgeRoaming is a semicolon-separated list of hosts, or null.
     */
    private int detect(String reply, String judgeRoaming) {
        baiduReply = reply;
        PortalAuthenticator portal = PortalAuthenticator.getInstance(new WlanStateChangeTool(state,
                RuntimeEnvironment.getApplication(), new PerferceConfiger(), ""));
        portal.clearSession();
        return portal.authenticate(new LoginRequest(), judgeRoaming);
    }

    @Test
    public void redirectToPortalGivesLoginFormParams() {
        // A redirect to the portal host is followed. The portal answers with the guide page and
        // Set-Cookie, which yields code 1, the four form values and the cookie in the state's
        // pre-cookie.
        assertEquals(1, detect("302 Found\r\nLocation: http://portal.example/guide?x=1\r\n\r\nmoved", null));
        assertEquals("0001.0010.100.00", PortalAuthenticator.getAcName());
        assertEquals("100", PortalAuthenticator.getAcRegionCode());
        assertEquals("10.1.2.3", PortalAuthenticator.getUserIp());
        assertEquals("192.168.0.1", PortalAuthenticator.getAcIp());
        assertTrue(state.getPreCookie().contains("portal=p1"));
    }

    @Test
    public void onlineRoamingAndUnknownPages() {
        // A page with a news.baidu.com link gives 0. A redirect whose host appears in the
        // judgeRoaming list gives 3. A page with neither gives 4, after which getAcName reads an
        // empty string.
        assertEquals(0, detect("200 OK\r\n\r\n<a href=\"http://news.baidu.com\">news</a>", null));
        assertEquals(3, detect("302 Found\r\nLocation: http://roam.example/start\r\n\r\nmoved",
                "other.example;roam.example"));
        assertEquals(4, detect("200 OK\r\n\r\n<html>nothing here</html>", null));
        assertEquals("", PortalAuthenticator.getAcName());
    }

    @Test
    public void newInterfaceGuidePageInLowercaseGivesLoginFormParams() {
        // Here the guide page comes back directly with 200 and no redirect, carrying AppUA in
        // place of the first marker. It still counts as a portal and its form is read.
        assertEquals(1, detect("200 OK\r\n\r\n" + GUIDE.replace("cmcccs|login_req|ok", "AppUA"), null));
        assertEquals("0001.0010.100.00", PortalAuthenticator.getAcName());
    }

    @Test
    public void guidePageWithoutItsLoginFormIsUnknown() {
        // The marker alone gives 4, so the login form must also be present for the page to count
        // as a guide.
        assertEquals(4, detect("200 OK\r\n\r\n<html><body><!--cmcccs|login_req|ok--></body></html>", null));
    }
}
