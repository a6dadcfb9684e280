package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoundProgressBarTest {

    @Test
    public void progressIsClampedAndSweepFollowsRatio() {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
        // The sweep is progress / max * 360, so 50 / 200 * 360 gives 90 degrees.
        bar.setMax(200f);
        bar.setProgress(50f);
        assertEquals(90f, bar.getSweepAngle(), 0.001f);
        // Progress is clamped to [0, max], so 500 becomes 200 and -1 becomes 0.
        bar.setProgress(500f);
        assertEquals(200f, bar.getProgress(), 0.001f);
        bar.setProgress(-1f);
        assertEquals(0f, bar.getProgress(), 0.001f);
        // A max of 0 gives a sweep of 0 rather than dividing by zero. A negative max is refused
        // with IllegalArgumentException.
        bar.setMax(0f);
        assertEquals(0f, bar.getSweepAngle(), 0.001f);
        boolean thrown = false;
        try {
            bar.setMax(-1f);
        } catch (IllegalArgumentException e) {
            thrown = true;
        }
        assertTrue(thrown);
    }
}
