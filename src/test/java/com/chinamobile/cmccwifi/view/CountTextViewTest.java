package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountTextViewTest {

    /**
     * Counts startCountdown calls. JUnit makes a new instance for each test, so the count starts
     * at 0 every time.
     */
    private int started;

    private CountTextView view(final boolean inputOk) {
        CountTextView v = new CountTextView(RuntimeEnvironment.getApplication());
        v.setText("get code");
        // The countdown runs 3000 ms in 1000 ms ticks, so the label starts at 3s.
        v.setStartCount(3000, 1000);
        v.setCallBack(new ICountTextView() {
            @Override
            public void startCountdown() {
                started++;
            }

            @Override
            public boolean isCountdownRunning() {
                // The callback's answer gates the click. False leaves the view enabled with its
                // label, and true starts the countdown.
                return inputOk;
            }
        });
        return v;
    }

    @Test
    public void rejectedInputStartsNothing() {
        CountTextView v = view(false);
        v.performClick();
        assertEquals(0, started);
        assertTrue(v.isEnabled());
        assertEquals("get code", v.getText().toString());
    }

    @Test
    public void countsDownThenRestores() {
        CountTextView v = view(true);
        v.performClick();
        assertEquals(1, started);
        assertFalse(v.isEnabled());
        assertEquals("3s", v.getText().toString());
        v.performClick();
        assertEquals("a running countdown ignores clicks", 1, started);
        // Four seconds on the main looper's clock outlast the 3-second count. After that the view
        // is enabled again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(v.isEnabled());
        assertEquals("get code", v.getText().toString());
    }

    @Test
    public void cancelRestoresAndSimLoginKeepsLabel() {
        CountTextViewSimLogin sim = new CountTextViewSimLogin(RuntimeEnvironment.getApplication());
        sim.setText("login");
        // The countdown runs 60 s in 1 s steps. While running, the label is the original text with
        // the seconds in brackets, and cancel puts the plain text back.
        sim.init(60 * 1000, 1000);
        sim.start();
        assertEquals("login(60s)", sim.getText().toString());
        sim.cancel();
        assertTrue(sim.isEnabled());
        assertEquals("login", sim.getText().toString());
    }
}
