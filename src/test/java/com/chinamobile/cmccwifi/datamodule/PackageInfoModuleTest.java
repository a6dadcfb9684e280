package com.chinamobile.cmccwifi.datamodule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PackageInfoModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static PackageInfoModule pkg(String timelong, String flow, String free, String unit) {
        PackageInfoModule p = new PackageInfoModule();
        p.setPkgTimelong(timelong);
        p.setPkgFlow(flow);
        p.setPkgFreeRes(free);
        p.setPkgUnit(unit);
        return p;
    }

    @Test
    public void surplusIsFreeShareOfTimeElseFlow() {
        // Free 100 of a 400 time length gives 25; the flow of 9999 is ignored while a time length
        // is present.
        assertEquals(25.0, pkg("400", "9999", "100", "0").getSurplusPercentage(context), 0.001);
        // An empty time length falls back to flow: 100 free of 200 gives 50.
        assertEquals(50.0, pkg("", "200", "100", "3").getSurplusPercentage(context), 0.001);
        // Free 50 against a time length of 10 still reads 100, not 500.
        assertEquals(100.0, pkg("10", null, "50", "0").getSurplusPercentage(context), 0.001);
        // Free "-1" reads as 100 and unparseable free text as 0.
        assertEquals(100.0, pkg(null, null, "-1", "0").getSurplusPercentage(context), 0.001);
        assertEquals(0.0, pkg(null, null, "abc", "0").getSurplusPercentage(context), 0.001);
    }

    @Test
    public void restDescriptionNamesAmountAndUnit() {
        // Unit "3" prints as MB and "9" as a minute label, while free values of -1 and 0 print as
        // words instead of a number.
        assertEquals("100MB", pkg("", "200", "100", "3").getRestDesp(context));
        assertEquals("30分钟", pkg("60", null, "30", "9").getRestDesp(context));
        assertEquals("不限量", pkg(null, null, "-1", "0").getRestDesp(context));
        assertEquals("已用完", pkg("60", null, "0", "0").getRestDesp(context));
    }
}
