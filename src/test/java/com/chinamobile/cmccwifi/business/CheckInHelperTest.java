package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.response.SessionInfo;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check-in reply as the http handler hands it to the helper's callback. */
@RunWith(RobolectricTestRunner.class)
public class CheckInHelperTest {
    /**
     * Fields hold the listener's last arguments. calls counts every invocation across all replies.
     */
    private SessionInfo header;
    private Object result;
    private int calls;

    private void reply(String xml) throws Exception {
        CheckInHelper helper = new CheckInHelper("score.example");
        // Each call overwrites header and result, so every assertion sees only the latest reply.
        helper.setListener((name, request, r) -> { header = request; result = r; calls++; });
        // A null xml hands the callback a null stream instead of bytes.
        helper.new CheckinHttpCallback("evnent_checkin").handleRequestComplete(1, 200, null,
                xml == null ? null : new ByteArrayInputStream(xml.getBytes("UTF-8")), 0);
    }

    @Test
    public void checkinScoresOnSuccessOnly() throws Exception {
        reply("<root><responseHeader><returnCode>0</returnCode></responseHeader>"
                + "<theDayScore>5</theDayScore><nextDayScore>10</nextDayScore><checkinedInfo>1,2</checkinedInfo></root>");
        assertEquals(0, header.getStatus());
        assertEquals("10", ((CheckinModule) result).getNextDayScore());
        assertEquals("1,2", ((CheckinModule) result).getCheckinedInfo());

        // A non-zero returnCode still delivers the header with its errorMessage, but no module,
        // even though a score is present.
        reply("<root><responseHeader><returnCode>3</returnCode><errorMessage>done today</errorMessage>"
                + "</responseHeader><theDayScore>5</theDayScore></root>");
        assertEquals("done today", header.getMessage());
        assertNull(result);

        // Unparsable and missing bodies still reach the listener, with a null header. The count of
        // 4 shows that no reply is skipped.
        reply("not xml");
        assertNull(header);
        reply(null);
        assertNull(header);
        assertEquals(4, calls);
    }
}
