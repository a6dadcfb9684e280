package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.fragment.TimeSelectFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

    private PerferceConfiger pref() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce();
    }

    @Test
    public void timeLimitOnDefaultsTo15AndThePickedValueIsSaved() {
        Hosting.bindService();
        // Starts with the limit off, 0 minutes stored and keep login on.
        pref().is_remind_time_limit_on = false;
        pref().remind_time_limit_min = 0;
        pref().is_keep_login = true;
        RemindSettingActivity a = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        TextView value = (TextView) a.findViewById(R.id.remind_time_val);
        assertEquals(a.getString(R.string.remind_setting_off), value.getText().toString());

        a.findViewById(R.id.time_limit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref().is_remind_time_limit_on);
        // Turning the time limit on also turns keep login off.
        assertFalse(pref().is_keep_login);
        // With 0 stored, switching on sets 15 minutes.
        assertEquals(15, pref().remind_time_limit_min);
        // The picker is found under its class's simple name as its tag.
        TimeSelectFragment picker = (TimeSelectFragment) a.getSupportFragmentManager()
                .findFragmentByTag(TimeSelectFragment.class.getSimpleName());
        assertNotNull(picker);

        picker.getView().findViewById(R.id.remind_time_30_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, pref().remind_time_limit_min);
        // The tip text has "$time" replaced by the picked 30.
        assertEquals(a.getString(R.string.remind_time_tips).replace("$time", "30"), value.getText().toString());
    }

    @Test
    public void flowLimitOffClearsTheText() {
        Hosting.bindService();
        // Starts on at 100 MB, so the shown text is the tip with "$flow" replaced by 100.
        pref().is_remind_flow_limit_on = true;
        pref().remind_flow_limit_mb = 100;
        RemindSettingActivity a = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        TextView value = (TextView) a.findViewById(R.id.remind_flow_val);
        assertEquals(a.getString(R.string.remind_flow_tips).replace("$flow", "100"), value.getText().toString());

        a.findViewById(R.id.flow_limit_btn).performClick();
        assertFalse(pref().is_remind_flow_limit_on);
        // Turning it off replaces the tip with the off text.
        assertEquals(a.getString(R.string.remind_setting_off), value.getText().toString());
    }
}
