package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaskActivityTest {

    @Test
    public void switchesWlanOnHoldsOnlineStateAndClosesOnTap() {
        Hosting.bindService();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so that the check below shows the screen itself turns it on.
        wm.setWifiEnabled(false);
        CMCCManager manager = ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();

        ActivityController<MaskActivity> c = Robolectric.buildActivity(MaskActivity.class).setup();
        assertTrue(wm.isWifiEnabled());
        assertEquals(ConstantDefine.stateOnline, manager.getCmccState().getRunState());
        // The online state lasts only while the screen is resumed. Pausing drops it to idle.
        c.pause();
        assertEquals(ConstantDefine.stateIdle, manager.getCmccState().getRunState());

        c.get().findViewById(R.id.mask_layout).performClick();
        assertTrue(c.get().isFinishing());
    }
}
