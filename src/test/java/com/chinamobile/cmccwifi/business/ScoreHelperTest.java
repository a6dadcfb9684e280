package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreTimelongDetail;
import com.chinamobile.cmccwifi.http.response.ScoreResponseHandler;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The score query reply as the http handler hands it to the helper's callback. */
@RunWith(RobolectricTestRunner.class)
public class ScoreHelperTest {
    private SessionInfo header;
    private Object response;
    private boolean ok;

    private void reply(String xml) throws Exception {
        ScoreHelper helper = new ScoreHelper("score.example");
        helper.setResultListener((type, request, r, param, success) -> { header = request; response = r; ok = success; });
        helper.new ScoreHttpCallback("query_score_info").handleRequestComplete(1, 200, null,
                new ByteArrayInputStream(xml.getBytes("UTF-8")), 0);
    }

    @Test
    public void scoreIsReadOnSuccessOnly() throws Exception {
        reply("<root><responseHeader><returnCode>0</returnCode></responseHeader>"
                + "<score>120</score><validDate>2026-12-31</validDate></root>");
        assertEquals(120, ((ScoreInfoXmlHandler) response).getScoreInfo().getScore());
        assertEquals("2026-12-31", ((ScoreInfoXmlHandler) response).getScoreInfo().getValidDate());

        reply("<root><responseHeader><returnCode>7</returnCode></responseHeader><score>1</score></root>");
        assertEquals(7, header.getStatus());
        assertNull(response);

        reply("<root><score>1</score></root>");
        assertNull(header);
        assertFalse(ok);
    }

    /** The score info with its time-long packages: a month is 30 days, each date stays with its own entry. */
    @Test
    public void scoreInfoKeepsItsDateAndCountsMonthsOfThirtyDays() throws Exception {
        ScoreHelper helper = new ScoreHelper("score.example");
        helper.setCallback((code, h, handler, param1, safeguard) -> response = handler);
        String xml = "<root><responseHeader><returnCode>0</returnCode></responseHeader>"
                + "<score>120</score><validDate>2026-12-31</validDate><totalTimeLong>2</totalTimeLong>"
                + "<timeLongUnit>5</timeLongUnit><timeLongList><timeLongDetail><timeLongId>1</timeLongId>"
                + "<timeLong>1</timeLong><timeLongUnit>5</timeLongUnit><validDate>2026-06-30</validDate>"
                + "</timeLongDetail></timeLongList></root>";
        helper.new ScoreInfoCallback().handleRequestComplete(1, 200, null,
                new ByteArrayInputStream(xml.getBytes("UTF-8")), 0);
        ScoreInfoModule info = ((ScoreResponseHandler) response).getScoreInfo();
        assertEquals("2026-12-31", info.getValidDate());
        assertEquals(2 * 30 * 24 * 3600, info.getTotalTimeLong() * info.getTotalSeconds());
        ScoreTimelongDetail month = ((ScoreResponseHandler) response).getTimeLongInfoList().get(0);
        assertEquals("2026-06-30", month.getValidDate());
        assertEquals(30 * 24 * 3600, month.getTotalSeconds());
    }

    /** The score reply's time-long packages reach the caller, each with its own date. */
    @Test
    public void scoreReplyHandsOnItsTimeLongPackages() throws Exception {
        reply("<root><responseHeader><returnCode>0</returnCode></responseHeader>"
                + "<score>120</score><validDate>2026-12-31</validDate><timeLongList><timeLongDetail>"
                + "<timeLongId>7</timeLongId><timeLong>2</timeLong><validDate>2026-06-30</validDate>"
                + "</timeLongDetail></timeLongList></root>");
        ScoreInfoXmlHandler handler = (ScoreInfoXmlHandler) response;
        assertEquals("2026-12-31", handler.getScoreInfo().getValidDate());
        ScoreTimelongDetail detail = handler.getTimeLongInfoList().get(0);
        assertEquals("7", detail.getTimeLongId());
        assertEquals("2026-06-30", detail.getValidDate());
    }
}
