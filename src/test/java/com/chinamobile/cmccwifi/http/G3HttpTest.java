package com.chinamobile.cmccwifi.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class G3HttpTest {

    /** A login whose session cookie comes on its 302 hop keeps it for the hop and the calls after it. */
    @Test
    public void theSessionCookieOfARedirectIsKept() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=1");
            exchange.getResponseHeaders().add("Location", base + "/home");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/home", exchange -> {
            byte[] out = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            G3Http http = new G3Http();
            assertEquals("session=1", http.sendDataPost(false, base + "/login", "user=1", 5000, 5000, "UTF-8"));
            assertEquals("session=1", http.sendDataPost(false, base + "/home", "", 5000, 5000, "UTF-8"));
        } finally {
            server.stop(0);
        }
    }
}
