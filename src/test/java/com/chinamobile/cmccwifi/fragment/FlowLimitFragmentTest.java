package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.RemindSettingActivity;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data limit picker of the reminder settings, opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class FlowLimitFragmentTest {

    private RemindSettingActivity screen;

    private static PerferceConfiger pref() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce();
    }

    /**
     * The limit and its switch are written before the activity is built, so the screen and the
     * picker both start from the saved value.
     */
    private View openPicker(int savedMb) {
        Hosting.bindService();
        pref().is_remind_flow_limit_on = true;
        pref().remind_flow_limit_mb = savedMb;
        screen = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        screen.findViewById(R.id.remind_setting_flow_limit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker().getView();
    }

    /**
     * The picker is looked up by its simple class name; null means it has been dismissed.
     */
    private FlowLimitFragment picker() {
        return (FlowLimitFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(FlowLimitFragment.class.getSimpleName());
    }

    @Test
    public void theSavedLimitIsTickedAndAPickIsSaved() {
        // A saved 200 ticks the third button and 50 ticks the first (see cancelKeepsTheLimit); the
        // fourth button saves 300.
        View v = openPicker(200);
        assertTrue(((RadioButton) v.findViewById(R.id.remind_flow_btn_3)).isChecked());
        assertFalse(((RadioButton) v.findViewById(R.id.remind_flow_btn_1)).isChecked());

        v.findViewById(R.id.remind_flow_btn_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, pref().remind_flow_limit_mb);
        // The row text is remind_flow_tips with "$flow" replaced by the new value in MB, and the
        // picker closes after the pick.
        assertEquals(screen.getString(R.string.remind_flow_tips).replace("$flow", "300"),
                ((TextView) screen.findViewById(R.id.remind_flow_val)).getText().toString());
        assertNull(picker());
    }

    @Test
    public void cancelKeepsTheLimit() {
        View v = openPicker(50);
        assertTrue(((RadioButton) v.findViewById(R.id.remind_flow_btn_1)).isChecked());
        // Cancel leaves the stored limit unchanged.
        v.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, pref().remind_flow_limit_mb);
        assertNull(picker());
    }
}
