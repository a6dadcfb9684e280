package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Test
    public void packageEntryOpensThePackageManager() {
        Hosting.bindService();
        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(ConstantDefine.stateOnline, ((CMCCApplication) RuntimeEnvironment.getApplication())
                .getCmccManager().getCmccState().getRunState());
        a.findViewById(R.id.ll_my_package).performClick();
        assertEquals(ManagerSetActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsGiftAndCoinRowsOpenTheirScreens() {
        Hosting.bindService();
        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        int[] rows = {R.id.rl_my_set, R.id.ll_gift_certificate, R.id.ll_my_coin};
        Class<?>[] screens = {SetUpActivity.class, GiftCertificateListActivity.class, ExchangeScoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
