package com.chinamobile.cmccwifi.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestXmlBuilderTest {

    @Test
    public void hotspotsAroundQueryCarriesHeaderPageAndPlace() {
        Hosting.surroundings();
        RequestHeaderModule header = RequestHeaderModule.initRequestHeader(
                RuntimeEnvironment.getApplication(), "CMCC<1>", null);
        String xml = XmlUtils.toXmlString(RequestXmlBuilder.createMapQueryDocument(
                0, 0, null, "116.3", "39.9", 500, header, 20, 2)).replace("\n", "");
        assertTrue(xml, xml.contains("</requestHeader><requestPage><pageSize>20</pageSize>"
                + "<pageNumber>2</pageNumber></requestPage><longitude>116.3</longitude>"
                + "<latitude>39.9</latitude><radius>500</radius><mapType>0</mapType></root>"));
        // an ssid holding markup goes out without its name
        assertFalse(xml, xml.contains("<wlanSsid>"));
        assertTrue(xml, xml.matches(".*<ak>\\w+</ak>.*"));
        assertTrue(xml, xml.contains("<imei>" + Hosting.IMEI + "</imei>"));
    }

    @Test
    public void scorePackageRequestPairsEachPackageWithItsAmount() {
        Hosting.surroundings();
        RequestHeaderModule header = RequestHeaderModule.initRequestHeader(
                RuntimeEnvironment.getApplication(), "CMCC", null);
        String xml = XmlUtils.toXmlString(RequestXmlBuilder.createScorePackageDocument(Arrays.asList(
                new ScorePackageInfoMoudle("10001", 1), new ScorePackageInfoMoudle("10002", 2)), header))
                .replace("\n", "");
        assertTrue(xml, xml.contains("<packageList><packageInfo><packageId>10001</packageId><amount>1</amount>"
                + "</packageInfo><packageInfo><packageId>10002</packageId><amount>2</amount></packageInfo>"
                + "</packageList>"));
    }
}
