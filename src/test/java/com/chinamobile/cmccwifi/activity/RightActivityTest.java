package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class RightActivityTest {

    @Test
    public void packageTabShowsTheRightsPageWithTheTypeOfTheMainIntent() {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new android.content.Intent().putExtra("type", 2)).setup().get();
        // Runs the work that setup posted to the main thread, so the tab host is ready before a
        // tab is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        // As the network group does after a package login: the tab is chosen by its name.
        main.selectTab("package_introduction");
        RightActivity right = (RightActivity) main.getCurrentActivity();
        // The default 0 is not a valid type here, so a missing extra fails instead of passing by
        // chance.
        assertEquals(2, right.getIntent().getIntExtra("type", 0));
        assertEquals(1, ((ViewGroup) right.findViewById(android.R.id.content)).getChildCount());
        // Choosing a tab by its name must also check its radio button, or the bar and the page
        // disagree.
        assertTrue(((RadioButton) main.findViewById(R.id.tab_package)).isChecked());
    }
}
