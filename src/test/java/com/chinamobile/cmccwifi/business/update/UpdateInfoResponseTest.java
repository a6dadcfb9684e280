package com.chinamobile.cmccwifi.business.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateInfoResponseTest {

    @Test
    public void aParcelledUpdateKeepsItsDownloadUrlAndDescription() {
        UpdateInfoResponse info = new UpdateInfoResponse("WLAN", "6.1", "md5", null, "2M", 2048, "fixes", "0");
        info.setDownloadUrl("http://update.example/wlan.apk");
        info.setDescription("new version");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UpdateInfoResponse rebuilt = UpdateInfoResponse.CREATOR.createFromParcel(parcel);
        assertEquals("http://update.example/wlan.apk", rebuilt.getDownloadUrl());
        assertEquals("new version", rebuilt.getDescription());
        assertEquals("fixes", rebuilt.getChangelog());
    }
}
