package com.chinamobile.cmccwifi.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.DatabaseKit;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The provider as the manifest registers it, reached through the app's helper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMCCProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void closeDatabase() {
        DatabaseKit.release();
    }

    @Test
    public void roamingTipDateIsStoredAndReadBack() {
        assertFalse(CMCCProviderHelper.queryRoamingLastTipDate(resolver, "CMCC", "2026-12-13"));
        CMCCProviderHelper.addRoamingLastTipDate(resolver, "CMCC", "2026-12-13");
        assertTrue(CMCCProviderHelper.queryRoamingLastTipDate(resolver, "CMCC", "2026-12-13"));
        // a later tip replaces the row of that ssid
        CMCCProviderHelper.addRoamingLastTipDate(resolver, "CMCC", "2026-12-14");
        assertFalse(CMCCProviderHelper.queryRoamingLastTipDate(resolver, "CMCC", "2026-12-13"));
        assertTrue(CMCCProviderHelper.queryRoamingLastTipDate(resolver, "CMCC", "2026-12-14"));
        assertFalse(CMCCProviderHelper.queryRoamingLastTipDate(resolver, "CMCC-EDU", "2026-12-14"));
    }

    @Test
    public void searchHistoryKeepsOneRowPerTermNewestFirst() {
        CMCCProviderHelper.addSearchHistory(resolver, "Beijing");
        CMCCProviderHelper.addSearchHistory(resolver, "Shanghai");
        CMCCProviderHelper.addSearchHistory(resolver, "Beijing");
        assertEquals(Arrays.asList("Shanghai", "Beijing"), CMCCProviderHelper.getAllSearchHistory(resolver));
        CMCCProviderHelper.deleteSearchHistory(resolver);
        assertEquals(Collections.emptyList(), CMCCProviderHelper.getAllSearchHistory(resolver));
    }

    @Test
    public void ssidInfoUpdateTimeIsStoredAndReadBack() {
        assertNull(CMCCProviderHelper.querySsidInfoUpdateTime(resolver, "100"));
        CMCCProviderHelper.addSsidInfoUpdateTime(resolver, "100", "2026-12-13");
        assertEquals("2026-12-13", CMCCProviderHelper.querySsidInfoUpdateTime(resolver, "100"));
    }

    @Test
    public void orgStatusIsStoredAndFoundBySsidInItsProvince() {
        GovBusinessStatusModule org = new GovBusinessStatusModule();
        org.setSsid("CMCC-GOV");
        org.setProvince("100");
        org.setPhone_num("13800000001");
        CMCCProviderHelper.addGovBusinessStatus(resolver, org);
        org.setSsid("CMCC-ORG");
        org.setProvince("200");
        CMCCProviderHelper.addGovBusinessStatus(resolver, org);

        assertEquals("13800000001", CMCCProviderHelper.queryGovBusinessStatusBySsid(resolver, "CMCC-GOV", "100").getPhone_num());
        assertNull(CMCCProviderHelper.queryGovBusinessStatusBySsid(resolver, "CMCC-GOV", "200"));
        assertEquals(1, CMCCProviderHelper.queryGovBusinessStatusBySsid(resolver, Arrays.asList("CMCC-ORG", "CMCC-GOV"), "100").size());
    }

    @Test
    public void downloadedAdIsStoredForItsSsid() {
        FreeBizModule ad = new FreeBizModule();
        ad.setResouceid("r1");
        ad.setSsid("CMCC-FREE");
        ad.setVidoTitle("Free hour");
        CMCCProviderHelper.addVideoAd(resolver, ad);
        assertEquals("Free hour", CMCCProviderHelper.queryVideoAd(resolver, "CMCC-FREE").get(0).getVidoTitle());
    }

    @Test
    public void initDataStoresTheFreeSsidConfig() {
        CMCCProviderHelper.insertInitData(resolver, RuntimeEnvironment.getApplication());
        assertEquals("CMCC-FREE", CMCCProviderHelper.getFreeSSIDConfig(resolver).getSsid());
    }

    @Test
    public void unknownTableIsIgnored() {
        Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_unknown");
        assertNull(resolver.query(uri, null, null, null, null));
        assertEquals(-1, resolver.delete(uri, null, null));
        assertEquals(-1, resolver.update(uri, new ContentValues(), null, null));
        assertEquals(0, resolver.bulkInsert(uri, new ContentValues[] {new ContentValues()}));
    }
}
