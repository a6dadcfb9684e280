package com.chinamobile.cmccwifi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Talks to a portal stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginRequestTest {
    private HttpServer server;
    private String base;
    /**
     * Volatile because the handlers run on the server's threads and the test thread reads these
     * fields.
     */
    private volatile String seenCookie;
    private volatile String seenBody;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with a relative Location and a session cookie. The test expects both the
        // resolved absolute URL and the cookie on the next request.
        server.createContext("/start", ex -> {
            ex.getResponseHeaders().add("Location", "/guide?wlanacname=ac1");
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=one; Path=/");
            reply(ex, 302, "<a>moved</a>");
        });
        server.createContext("/guide", ex -> {
            seenCookie = ex.getRequestHeaders().getFirst("Cookie");
            ex.getResponseHeaders().add("Set-Cookie", "portal=p1");
            reply(ex, 200, "<html>cmcccs|login_req</html>");
        });
        server.createContext("/login", ex -> {
            seenCookie = ex.getRequestHeaders().getFirst("Cookie");
            seenBody = read(ex.getRequestBody());
            // Always 500, so sendPost must report failure while the body and cookie it sent are
            // still recorded.
            reply(ex, 500, "busy");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Sends a fixed-length body. With HttpServer a length of 0 would mean chunked and -1 no body,
     * so an empty body would not go out as length 0. Closing the stream ends the exchange.
     */
    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    /**
     * Reads byte by byte to the end of the stream, then decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            out.write(c);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void redirectIsReportedAndCookiesCarryOn() throws Exception {
        LoginRequest req = new LoginRequest();
        // Reports the redirect target resolved against base without following it, along with the
        // redirect's own body.
        assertEquals(base + "/guide?wlanacname=ac1", req.getRedirectLocation(base + "/start"));
        assertEquals("<a>moved</a>", req.getRedirectResponse());
        // sendGet follows /start to /guide and carries the 302's cookie along.
        assertTrue(req.sendGet(false, base + "/start"));
        assertEquals("<html>cmcccs|login_req</html>", req.getResponseBody());
        // Only the name=value pair goes back; the Path attribute is dropped.
        assertEquals("JSESSIONID=one", seenCookie);
        assertEquals("portal=p1", req.getResponseCookie());
        // getCookie joins every cookie collected so far with "; ".
        assertEquals("JSESSIONID=one; portal=p1", req.getCookie());

        assertFalse(req.sendPost(false, base + "/login", "user=1&pwd=2", 5000, 5000));
        assertEquals("user=1&pwd=2", seenBody);
        assertEquals("JSESSIONID=one; portal=p1", seenCookie);
        assertEquals("busy", req.getResponseBody());
        // The 500 reply sets no cookie, so the last response cookie is null, while the collected
        // cookies stay as they were.
        assertNull(req.getResponseCookie());
    }

    @Test
    public void unreachablePortalThrowsWithTheRequest() {
        // Stopped first, so the connection fails and the exception must carry the requested URL.
        server.stop(0);
        try {
            new LoginRequest().sendGet(false, base + "/guide");
            fail();
        } catch (CMCCWifiAuthException e) {
            assertEquals(base + "/guide", e.getRequest());
        }
    }
}
