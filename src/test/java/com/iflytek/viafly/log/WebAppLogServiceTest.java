package com.iflytek.viafly.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAppLogServiceTest {

    @Test
    public void recordsOperationLogsAndHandsOutAuditIdsPerUser() throws Exception {
        WebAppLogService service = Robolectric.buildService(WebAppLogService.class).create().get();
        // The test goes through the AIDL stub, as a bound client would, rather than calling the
        // service object.
        ILogService log = ILogService.Stub.asInterface(service.onBind(new Intent()));
        log.setUid("u1");
        String id = log.getLog("open", 1000L);
        // An audit id is 32 characters, and the same uid, operation and time give the same id.
        assertEquals(32, id.length());
        assertEquals(id, log.getLog("open", 1000L));
        log.setUid("");  // an empty uid is ignored
        assertEquals(id, log.getLog("open", 1000L));
        log.setUid("u2");
        // Ids are per user: switching to u2 gives a different id for the same operation and time.
        assertFalse(id.equals(log.getLog("open", 1000L)));

        log.record("open", 1000L, id);
        log.record("close", 2000L, id);
        // Each record call adds one entry, so two calls give a count of 2.
        assertEquals(2, LogManager.getLogger(RuntimeEnvironment.getApplication()).getRecordCount());
    }
}
