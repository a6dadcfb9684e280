package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoIntroduceActivityTest {

    @Test
    public void showsThreePagesOnlineAndTitleCloses() {
        // The screen needs the bound service; without it the screen closes at once, as the second
        // test shows.
        Hosting.bindService();
        ActivityController<AutoIntroduceActivity> c = Robolectric.buildActivity(AutoIntroduceActivity.class).setup();
        AutoIntroduceActivity a = c.get();
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.scroll_layout)).getChildCount());
        // Opening the screen puts the manager's run state online.
        assertEquals(ConstantDefine.stateOnline, CMCCApplication.sharedApp.getCmccManager().getCmccState().getRunState());
        a.findViewById(R.id.title_text).performClick();
        assertTrue(a.isFinishing());
        // Tearing the screen down empties its page container.
        c.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.scroll_layout)).getChildCount());
    }

    @Test
    public void withoutTheServiceItClosesAtOnce() {
        // Only create runs and no service is bound, so the screen finishes before it starts.
        assertTrue(Robolectric.buildActivity(AutoIntroduceActivity.class).create().get().isFinishing());
    }
}
