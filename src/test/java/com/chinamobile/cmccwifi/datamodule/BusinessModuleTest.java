package com.chinamobile.cmccwifi.datamodule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusinessModuleTest {

    /** A time package's total in hours, by the unit table: 0 hours, 2 seconds. */
    @Test
    public void timePackageTotalFollowsItsUnit() {
        Context context = RuntimeEnvironment.getApplication();
        BusinessModule hours = new BusinessModule();
        hours.setPkgType("0");
        hours.setPkgTimelong("15");
        hours.setPkgUnit("0");
        assertEquals("15", hours.getTotal(context));
        BusinessModule seconds = new BusinessModule();
        seconds.setPkgType("0");
        seconds.setPkgTimelong("54000");
        seconds.setPkgUnit("2");
        assertEquals("15", seconds.getTotal(context));
    }
}
