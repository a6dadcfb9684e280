package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The org SSID list of the access controller's province, asked and downloaded as the status screen does after a
 * login (ConnectStatusControler.getSsidInfo), from the server replacement's SSID list service.
 */
@RunWith(RobolectricTestRunner.class)
public class SsidInfoDownloadHelperTest {

    @SuppressWarnings("unchecked")
    private static List<SsidFileInfoModule> files(String province) throws Exception {
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        SsidInfoHelper query = new SsidInfoHelper();
        query.setCallback((event, header, files, more, error) -> got.add(files == null ? "failed" : files));
        query.querySsidInfo(RequestHeaderModule.initRequestHeader(RuntimeEnvironment.getApplication(), null, null),
                province, null, null);
        return (List<SsidFileInfoModule>) got.poll(10, TimeUnit.SECONDS);
    }

    private static List<String> ssids(ContentResolver resolver, String province) {
        List<String> ssids = new ArrayList<>();
        for (SSIDInfoModule ssid : CMCCProviderHelper.querySsidInfoByProvinceId(resolver, province)) {
            ssids.add(ssid.getSsid());
        }
        return ssids;
    }

    @Test
    public void aProvincesOrgSsidFileIsDownloadedIntoTheSsidTable() throws Exception {
        Hosting.bindService();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<SsidFileInfoModule> beijing = files("100");
        assertEquals(1, beijing.size());
        new SsidInfoDownloadHelper(RuntimeEnvironment.getApplication()).download(beijing.get(0));
        Hosting.until(() -> ssids(resolver, "100").size() >= 2);
        assertEquals(Arrays.asList("BJGOV-WLAN", "BJLIB-WLAN"), ssids(resolver, "100"));

        // A province without org WLAN has no file.
        assertEquals(0, files("210").size());
    }
}
