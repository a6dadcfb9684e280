package com.chinamobile.cmccwifi.newui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class SpiritConnectStatusActivityTest {

    @Test
    public void anOperatorLoginOpensTheStatusPageWithItsLoadingAnimation() {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WLANActivityGroup group = (WLANActivityGroup) main.getCurrentActivity();
        // As the WLAN page hands a login with number and password to its group.
        group.startConnectStatus("CMCC", "13800138000", "secret", "password_mode_static");
        shadowOf(Looper.getMainLooper()).idle();
        Activity status = group.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(status), status instanceof SpiritConnectStatusActivity);
        assertTrue(((ImageView) status.findViewById(R.id.logo_animation)).getDrawable() instanceof AnimationDrawable);
    }
}
