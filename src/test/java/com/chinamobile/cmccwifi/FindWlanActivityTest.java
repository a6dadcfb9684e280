package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.chinamobile.cmccwifi.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindWlanActivityTest {

    @Test
    public void priorityRowIsExclusiveAndStored() {
        FindWlanActivity a = Robolectric.buildActivity(FindWlanActivity.class).setup().get();
        // nothing stored: the default "CMCC" is the prior network
        assertTrue(((RadioButton) a.findViewById(R.id.radio_prior_cmcc)).isChecked());

        // Clicking the row, not the radio button, must check its button, clear the other two and
        // store CMCC-EDU.
        a.findViewById(R.id.prior_cmccedu_linear).performClick();
        assertTrue(((RadioButton) a.findViewById(R.id.radio_prior_cmccedu)).isChecked());
        assertFalse(((RadioButton) a.findViewById(R.id.radio_prior_cmcc)).isChecked());
        assertFalse(((RadioButton) a.findViewById(R.id.radio_no_prior)).isChecked());
        assertEquals("CMCC-EDU", AppUtils.getSettingString(a, "prior_conn_wlan", null));

        a.findViewById(R.id.no_prior_linear).performClick();
        // "No prior network" is stored as not_have, not left unset.
        assertEquals("not_have", AppUtils.getSettingString(a, "prior_conn_wlan", null));
    }

    @Test
    public void remindModeIsReadAndWrittenAsOneOrTwo() {
        Context c = RuntimeEnvironment.getApplication();
        // A stored mode of 2 shows the remind box unchecked; checking it stores 1.
        AppUtils.putPrefString(c, "pref_hot_remind_mode", "2");
        FindWlanActivity a = Robolectric.buildActivity(FindWlanActivity.class).setup().get();
        CheckBox remind = (CheckBox) a.findViewById(R.id.checkbox_display_icon_remind_me);
        assertFalse(remind.isChecked());

        a.findViewById(R.id.display_icon_remind_me_linear).performClick();
        assertTrue(remind.isChecked());
        assertEquals("1", AppUtils.getPrefString(c, "pref_hot_remind_mode", null));

        // pref_remind_reconnect lives in the g3wlan_pref file, where the program's settings read it
        a.findViewById(R.id.remind_reconnect_linear).performClick();
        assertTrue(c.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE).getBoolean("pref_remind_reconnect", false));
    }
}
