package com.cmcc.sso.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.auth.SsoTestServer;
import com.cmcc.sso.util.Prefs;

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
public class BusinessThreadTest {
    private static final String APP_ID = "12345678";
    private Context context;
    private SsoTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new SsoTestServer(context);
        // what the app sign check keeps: sourceid, issipapp, encrypted package, sign
        Prefs.putString(context, APP_ID, "src1,1,pkg,sign");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Bundle run(int command, String username, String password) throws Exception {
        Bundle b = new Bundle();
        b.putInt("commandid", command);
        b.putString("appid", APP_ID);
        b.putString("username", username);
        b.putString("password", password);
        b.putString("issipapp", "1");
        b.putString("traceid", "trace1");
        b.putString("sdkVersion", "3.2.1.0");
        final AtomicReference<Bundle> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        BusinessThread core = new BusinessThread(context);
        core.addSimplePacket(b, r -> {
            result.set(r);
            latch.countDown();
        });
        core.startProcess();
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void manualLoginGivesTokenAndKeepsUserUntilRemoved() throws Exception {
        Bundle login = run(5, "13800000000", "secret");
        assertEquals(102000, login.getInt("resultCode"));
        assertNotNull(login.getString("token"));
        assertEquals("13800000000", login.getString("username"));
        assertEquals("13800000000", login.getString("msisdn"));
        assertEquals("p1", login.getString("passid"));
        assertEquals(6L, AuthStateStore.getSqn(context, "13800000000"));
        assertTrue(run(7, null, null).getString("userlist").contains("13800000000"));

        Bundle removed = run(8, "13800000000", null);
        assertEquals(102000, removed.getInt("resultCode"));
        assertNull(AuthStateStore.getUserInfo(context, "13800000000"));
        assertNull(AuthStateStore.getUserList(context));
        assertNull(AuthStateStore.getBtid(context, null, "p1", 0));
    }

    @Test
    public void authResultContinuesLoginWithThePasswordItBrings() throws Exception {
        Bundle b = new Bundle();
        b.putString("username", "13800000000");
        b.putString("issipapp", "1");
        b.putString("traceid", "trace1");
        b.putString("sdkVersion", "3.2.1.0");
        final AtomicReference<Bundle> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        BusinessThread core = new BusinessThread(context);
        core.requestBundle = b;
        core.simpleCallback = r -> {
            result.set(r);
            latch.countDown();
        };
        core.startProcess();
        Bundle auth = new Bundle();
        auth.putInt("resultCode", 103000);
        auth.putString("password", "secret");
        new AuthResultCallback(core, APP_ID, 42L, null, null, 0, null).onResult(auth);
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        assertEquals(102000, result.get().getInt("resultCode"));
        assertNotNull(result.get().getString("token"));
        assertTrue(AuthStateStore.isAuthenticated(context, APP_ID));
    }

    @Test
    public void tokenRequestWithoutUserOrLoginTypeIsAnswered() throws Exception {
        assertNotNull(run(3, null, null));
    }

    @Test
    public void errorsComeBackWithTheirText() throws Exception {
        server.badMac = true;
        Bundle r = run(5, "13800000000", "secret");
        assertEquals(103117, r.getInt("resultCode"));
        assertEquals("Mac error", r.getString("resultString"));
        // an app the sign check has not seen, and an unknown command
        Prefs.remove(context, APP_ID);
        assertEquals(102299, run(5, "13800000000", "secret").getInt("resultCode"));
        assertEquals(102299, run(99, null, null).getInt("resultCode"));
        // registering needs a mobile number
        assertEquals(103106, run(10, "someone", "pw").getInt("resultCode"));
        assertFalse(AuthStateStore.getUserList(context) != null);
    }
}
