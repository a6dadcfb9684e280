package com.chinamobile.cmccwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.business.PortalLoginManagerTest;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Server;

/**
 * The heartbeat timer while logged in at the server replacement's hotspot gateway: each beat checks the login
 * state with the probe page, then sends the online heartbeat; when the gateway's session ends the next beat finds
 * the phone offline, broadcasts it and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerHeartBeatServiceTest {

    @Before
    public void start() {
        // Clear the server's heartbeat count so the first beat reads "1".
        Server.state().remove("gateway.heartbeats");
    }

    @After
    public void stop() {
        // End the gateway session so no later test starts logged in.
        Server.state().remove("gateway.session");
    }

    private static int offlineBroadcasts(CMCCApplication app) {
        int n = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < sent.size(); i++) { // app threads may add to it meanwhile
            n += "com.chinamobile.cmccwifi.SendOfflineMsg".equals(sent.get(i).getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void beatsWhileOnlineAndGoesOfflineWhenTheSessionEnds() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        PortalLoginManagerTest.joinCmcc();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        // The portal login must return 1 before the service is started.
        assertEquals(1, app.getCmccManager().login(app, "13900000003", "abc12345", ConstantDefine.MODE_STATIC_PWD,
                null, "CMCC", false));
        // As WlanStateChangeTool starts it after a portal login; a beat every 2 minutes.
        TimerHeartBeatService service = Robolectric.buildService(TimerHeartBeatService.class,
                new Intent(app, TimerHeartBeatService.class)).create().startCommand(0, 1).get();
        // Advancing the main looper by two minutes fires one beat. The beat's request runs off the
        // main thread, so the loop polls for up to 10 s (100 × 100 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        for (int i = 0; i < 100 && Server.state().get("gateway.heartbeats") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("1", Server.state().get("gateway.heartbeats"));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Without the session, the next beat's probe finds the phone offline.
        Server.state().remove("gateway.session");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Exactly one offline broadcast is sent. The count stays at "1" because the offline beat
        // sends no heartbeat.
        assertEquals(1, offlineBroadcasts(app));
        assertEquals("1", Server.state().get("gateway.heartbeats"));
    }
}
