package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;

import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.DatabaseKit;
import com.chinamobile.cmccwifi.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The downloaded SSID file as the download handler hands it to the helper's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsidInfoDownloadHelperTest {

    @After
    public void closeDatabase() {
        DatabaseKit.release();
    }

    @Test
    public void unreadableFileKeepsTheStoredSsids() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        SSIDInfoModule stored = new SSIDInfoModule();
        stored.setProvinceId("100");
        stored.setSsid("CMCC-ORG");
        CMCCProviderHelper.addSsidInfo(resolver, Collections.singletonList(stored));

        // the file matches its md5 but is no zip
        File file = new File(app.getCacheDir(), "100.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        SsidFileInfoModule info = new SsidFileInfoModule();
        info.setProvinceId("100");
        info.setMd5(Md5Utils.fileMd5(file.getPath()));
        info.setUpdateDate("2026-12-13");
        new SsidInfoDownloadHelper(app).new DownloadCallback(info, file.getPath()).handleDownloadFileFinish(1, file.getPath());

        assertEquals("CMCC-ORG", CMCCProviderHelper.querySsidInfoByProvinceId(resolver, "100").get(0).getSsid());
        assertNull(CMCCProviderHelper.querySsidInfoUpdateTime(resolver, "100"));
    }
}
