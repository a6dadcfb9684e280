package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutActivityTest {

    @Test
    public void readmeLeadsToTheConfirmStepAndBackReturnsBeforeClosing() {
        Hosting.bindService();
        AccountLogoutActivity a = Robolectric.buildActivity(AccountLogoutActivity.class).setup().get();
        View read = a.findViewById(R.id.step_read_hint);
        View confirming = a.findViewById(R.id.step_confirming);
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals(View.GONE, confirming.getVisibility());

        a.findViewById(R.id.bottom).performClick();
        assertEquals(View.GONE, read.getVisibility());
        assertEquals(View.VISIBLE, confirming.getVisibility());

        // Back on the confirm step returns to the hint; a second back closes the screen.
        a.findViewById(R.id.title_back).performClick();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, read.getVisibility());
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelOnTheConfirmStepGoesBackToTheHint() {
        Hosting.bindService();
        AccountLogoutActivity a = Robolectric.buildActivity(AccountLogoutActivity.class).setup().get();
        a.findViewById(R.id.bottom).performClick();
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.step_read_hint).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.step_confirming).getVisibility());
        assertFalse(a.isFinishing());
    }
}
