package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void agreeNeedsTheBoxChecked() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        CheckBox box = (CheckBox) a.findViewById(R.id.agree_checkbox);
        // The box starts checked. While it is unchecked, agree must leave the screen open; checked
        // again, agree finishes it.
        assertTrue(box.isChecked());
        box.setChecked(false);
        a.findViewById(R.id.btn_agree).performClick();
        assertFalse(a.isFinishing());

        box.setChecked(true);
        a.findViewById(R.id.btn_agree).performClick();
        assertTrue(a.isFinishing());
    }
}
