package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomSwipeRefreshLayoutTest {

    @Test
    public void callbackDecidesWhetherChildScrollsUp() {
        CustomSwipeRefreshLayout layout = new CustomSwipeRefreshLayout(RuntimeEnvironment.getApplication());
        // An array lets the value change after the callback is set. canChildScrollUp asks the
        // callback on every call, so the second answer follows the change.
        final boolean[] answer = {true};
        layout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return answer[0];
            }
        });
        assertTrue(layout.canChildScrollUp());
        answer[0] = false;
        assertFalse(layout.canChildScrollUp());
    }
}
