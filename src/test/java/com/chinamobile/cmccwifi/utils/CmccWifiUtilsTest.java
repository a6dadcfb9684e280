package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs on Robolectric with a bare Application, so these static helpers are checked without the
 * app's own start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmccWifiUtilsTest {

    @Test
    public void restoresLoginOnlyFromTheStateOfThatSsid() {
        PerferceConfiger p = new PerferceConfiger();
        // Each SSID reads only its own state field. 11 counts as logged in for CMCC, while
        // CMCC-WEB and freeSsid stay false because their fields are unset.
        p.cmccs_login_state = 11;
        assertTrue(CmccWifiUtils.shouldRestoreLogin(null, null, p, "CMCC", false, null));
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, p, "CMCC-WEB", false, null));
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, p, Constant.freeSsid, false, null));
        // The web state is a separate field. 51 makes CMCC-WEB restorable, and CMCC still reads
        // cmccs_login_state.
        p.cmccs_login_state_web = 51;
        assertTrue(CmccWifiUtils.shouldRestoreLogin(null, null, p, "CMCC-WEB", false, null));
        p.cmccs_login_state = 12; // not a logged-in state
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, p, "CMCC", false, null));

        // For an SSID outside the operator's, the org flag hands the decision to the
        // GovBusinessStatusModule. State 41 restores, and a null module does not.
        GovBusinessStatusModule org = new GovBusinessStatusModule();
        org.setLogin_state(41);
        assertTrue(CmccWifiUtils.shouldRestoreLogin(null, null, p, "ORG-WIFI", true, org));
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, p, "ORG-WIFI", true, null));
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, p, "HOME", false, null));
        // A null configuration gives false rather than an exception.
        assertFalse(CmccWifiUtils.shouldRestoreLogin(null, null, null, "CMCC", false, null));
    }

    @Test
    public void mobileNumbersOfTheOperatorRangesOnly() {
        // The prefix decides, so 139 and 198 pass and 130 fails. The length must be exactly 11
        // digits, and null is refused.
        assertTrue(CmccWifiUtils.isMobileNumber("13912345678"));
        assertTrue(CmccWifiUtils.isMobileNumber("19812345678"));
        assertFalse(CmccWifiUtils.isMobileNumber("13012345678"));
        assertFalse(CmccWifiUtils.isMobileNumber("1391234567"));
        assertFalse(CmccWifiUtils.isMobileNumber("139123456789"));
        assertFalse(CmccWifiUtils.isMobileNumber(null));
    }

    @Test
    public void outsideTimeRange() {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        // The bounds lie one hour either side of now, so the result does not depend on when the
        // test runs.
        long now = System.currentTimeMillis();
        String hourAgo = df.format(new Date(now - 3600000L));
        String inAnHour = df.format(new Date(now + 3600000L));
        assertFalse(CmccWifiUtils.isOutsideTimeRange(hourAgo, inAnHour, pattern));
        // A range wholly in the future or wholly in the past counts as outside.
        assertTrue(CmccWifiUtils.isOutsideTimeRange(inAnHour, inAnHour, pattern));
        assertTrue(CmccWifiUtils.isOutsideTimeRange(hourAgo, hourAgo, pattern));
        // An unparsable bound is treated as outside rather than thrown.
        assertTrue(CmccWifiUtils.isOutsideTimeRange("soon", inAnHour, pattern));
    }

    @Test
    public void packagesAreGroupedByKind() {
        // Inner type 3 is new flow whatever its type, which gives counts of 1, 1, 2, 1 and 1. The
        // two inner-type-0 packages split into standard and unknown by their type.
        Map<String, List<PackageInfoModule>> map = CmccWifiUtils.classifyPackages(Arrays.asList(
                pkg(1, "0"), pkg(2, "0"), pkg(3, "0"), pkg(0, "1"), pkg(0, "2"), pkg(3, "1")));
        assertEquals(1, map.get("old_time_pkg").size());
        assertEquals(1, map.get("old_flow_pkg").size());
        assertEquals(2, map.get("new_flow_pkg").size());
        assertEquals(1, map.get("standard_pkg").size());
        assertEquals(1, map.get("unknow_pkg").size());
        // Null input gives an empty map, not null.
        assertTrue(CmccWifiUtils.classifyPackages(null).isEmpty());
    }

    private static PackageInfoModule pkg(int innerType, String type) {
        PackageInfoModule p = new PackageInfoModule();
        p.setPkgInnerType(innerType);
        p.setPkgType(type);
        return p;
    }
}
