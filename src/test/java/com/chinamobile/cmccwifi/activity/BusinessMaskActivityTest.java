package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusinessMaskActivityTest {

    @Test
    public void onlineWhileShownIdleOncePausedAndOkCloses() {
        Hosting.bindService();
        // The state is the manager's shared object, so this reference sees the changes the screen
        // makes.
        CMCCState state = CMCCApplication.sharedApp.getCmccManager().getCmccState();
        ActivityController<BusinessMaskActivity> c = Robolectric.buildActivity(BusinessMaskActivity.class).setup();
        assertEquals(ConstantDefine.stateOnline, state.getRunState());
        // Pausing puts the run state back to idle, so only the shown screen holds it online.
        c.pause();
        assertEquals(ConstantDefine.stateIdle, state.getRunState());
        // OK closes the screen.
        c.get().findViewById(R.id.button_ok).performClick();
        assertTrue(c.get().isFinishing());
    }
}
