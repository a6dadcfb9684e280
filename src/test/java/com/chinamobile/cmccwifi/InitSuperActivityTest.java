package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InitSuperActivityTest {

    /** Nothing extends the class: a screen of the least kind that does. */
    public static class Screen extends InitSuperActivity {
    }

    /**
     * The private field is read by reflection. It is null whenever no cover is shown.
     */
    private static View cover(Screen screen) {
        return ReflectionHelpers.getField(screen, "cover");
    }

    @Test
    public void withoutTheManagerACoverStaysUntilTheApplicationIsReady() throws Exception {
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        // The cover appears through a task posted to the main looper. Tasks are run one at a time,
        // at most 20, until the cover is set.
        for (int i = 0; i < 20 && cover(screen) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View cover = cover(screen);
        assertNotNull(cover.getParent());

        // the application binds to the service on its own thread; the manager comes with the connection
        for (int i = 0; i < 50 && app.getCMCCManager() == null; i++) {
            // This waits at most 50 × 100 ms, about five seconds. The sleep lets the binding
            // thread run, and idle then runs whatever it posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(cover(screen));
        assertNull(cover.getParent());
        assertEquals(ConstantDefine.RUN_IN_FOREGROUND,
                app.getCMCCManager().getFrontGroudWlanStateChangeTool().getCmccState().getRunState());
    }

    @Test
    public void withTheManagerNoCoverIsShown() {
        // Binding before the screen is built means the manager already exists when the screen
        // checks for it.
        Hosting.bindService();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cover(screen));
    }
}
