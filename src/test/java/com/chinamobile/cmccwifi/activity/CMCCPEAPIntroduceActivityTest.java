package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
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
public class CMCCPEAPIntroduceActivityTest {

    @Test
    public void showsThreePicturePagesOnlineAndTitleCloses() {
        Hosting.bindService();
        ActivityController<CMCCPEAPIntroduceActivity> c = Robolectric.buildActivity(CMCCPEAPIntroduceActivity.class).setup();
        CMCCPEAPIntroduceActivity a = c.get();
        ViewGroup pages = (ViewGroup) a.findViewById(R.id.scroll_layout);
        // Exactly three pages are built.
        assertEquals(3, pages.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each page has a bitmap drawable as its background, not a plain color.
            assertTrue(pages.getChildAt(i).getBackground() instanceof BitmapDrawable);
        }
        assertEquals(ConstantDefine.stateOnline, CMCCApplication.sharedApp.getCmccManager().getCmccState().getRunState());
        a.findViewById(R.id.title_text).performClick();
        assertTrue(a.isFinishing());
        // Tearing the screen down removes the pages from the container.
        c.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.scroll_layout)).getChildCount());
    }

    @Test
    public void withoutTheServiceItClosesAtOnce() {
        // Only create runs and no service is bound, so the screen finishes at once.
        assertTrue(Robolectric.buildActivity(CMCCPEAPIntroduceActivity.class).create().get().isFinishing());
    }
}
