package com.chinamobile.cmccwifi.response;

import static org.junit.Assert.assertEquals;

import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

import java.util.List;

import org.junit.Test;

public class HotInfoResponseHandlerTest {

    @Test
    public void hotpointsAndPageAreRead() throws Exception {
        String xml = "<root><responseHeader><returnCode>0</returnCode></responseHeader>"
                + "<responsePage><totalCount>2</totalCount><hasNextPage>false</hasNextPage></responsePage>"
                + "<hotpointInfo><ssid>CMCC</ssid><name>Station</name><cityCode>21</cityCode>"
                + "<province>x</province><longitude>116.3</longitude><latitude>39.9</latitude></hotpointInfo>"
                + "<hotpointInfo><ssid>CMCC-WEB</ssid><name>Mall</name></hotpointInfo></root>";
        HotInfoResponseHandler handler = new HotInfoResponseHandler();
        // Parses with the shared SAX helper from VerifyCodeTest.
        VerifyCodeTest.parse(xml, handler);
        List<HotInfoModule> hots = handler.getHotInfos();
        assertEquals(2, hots.size());
        assertEquals("Station", hots.get(0).getName());
        // cityCode is read as an int; the non-numeric province "x" becomes 0.
        assertEquals(21, hots.get(0).getCity());
        assertEquals(0, hots.get(0).getProvince());
        // Coordinates stay strings, exactly as sent.
        assertEquals("39.9", hots.get(0).getLatitude());
        assertEquals("CMCC-WEB", hots.get(1).getSsid());
        // The total comes from responsePage, not from the number of hotpoints parsed.
        assertEquals(2, handler.getPage().getTotalCount());
    }
}
