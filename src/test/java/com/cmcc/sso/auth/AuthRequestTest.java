/*
 * Robolectric tests of PasswordAuthRequest against SsoTestServer, plus the parser for UP auth
 * headers. Each test gets a fresh server, which points ServerAddress at itself and is stopped
 * afterwards. login() starts a request and blocks on a latch until its callback delivers the
 * result bundle. The server's badMac and noAuthenticate switches turn a good answer into one the
 * client must refuse.
 */
package com.cmcc.sso.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthRequestTest {
    private Context context;
    private SsoTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new SsoTestServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The callback may run on another thread, so the bundle is passed through an AtomicReference
     * and the latch. The test fails if no result arrives within 10 s.
     */
    private Bundle login(String user, String pwd) throws Exception {
        final AtomicReference<Bundle> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        PasswordAuthRequest request = new PasswordAuthRequest(context, user, pwd, "1", "12345678", "trace1");
        request.start(b -> {
            result.set(b);
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void passwordLoginMakesAndKeepsTheKey() throws Exception {
        Bundle b = login("13800000000", "secret");
        assertEquals(103000, b.getInt("resultCode"));
        assertEquals("p1", b.getString("passid"));
        // 5 is the sqn the server put in its WWW-Authenticate header.
        assertEquals(5L, b.getLong("sqn"));
        // The header captured by the server must use the UP scheme and carry the trace id given to
        // the request.
        assertTrue(server.lastAuthorization.startsWith("UP "));
        assertTrue(server.lastAuthorization.contains("traceid=\"trace1\""));
        // the password itself never travels in plain text
        assertTrue(!server.lastAuthorization.contains("secret"));
        // b1 is the BTID the server sent, and both stores must hand it back for this number.
        assertEquals("b1", KeyHandlerNative.c(context, "13800000000"));
        assertEquals("b1", AuthStateStore.getBtid(context, "13800000000", null, 0));
        assertNotNull(KeyHandlerNative.a(context, "13800000000", "src1", 6, "t"));
    }

    @Test
    public void wrongMacIsRejectedAndNothingKept() throws Exception {
        // The server now sends the mac "00", which cannot match.
        server.badMac = true;
        Bundle b = login("13900000000", "secret");
        assertEquals(103117, b.getInt("resultCode"));
        // Nothing may be kept for the number when the mac fails.
        assertNull(KeyHandlerNative.c(context, "13900000000"));
        assertNull(AuthStateStore.getBtid(context, "13900000000", null, 0));
    }

    @Test
    public void answerWithoutAuthenticateHeaderIsAMacError() throws Exception {
        // Without the header there is nothing to check the mac against, and the outcome is the
        // same code as for a wrong mac.
        server.noAuthenticate = true;
        assertEquals(103117, login("13700000000", "secret").getInt("resultCode"));
        assertNull(KeyHandlerNative.c(context, "13700000000"));
    }

    @Test
    public void authHeaderParsing() {
        // The scheme is dropped, and a quoted value keeps its own '=' (n=1). A part without '=',
        // or with an empty name, is skipped, which leaves two entries.
        Map p = AuthRequest.parseAuthParams("UP BTID=\"b\",Nonce=\"n=1\",bad,=\"x\"");
        assertEquals("b", p.get("BTID"));
        assertEquals("n=1", p.get("Nonce"));
        assertEquals(2, p.size());
        // An empty header yields null, not an empty map.
        assertNull(AuthRequest.parseAuthParams(""));
    }
}
