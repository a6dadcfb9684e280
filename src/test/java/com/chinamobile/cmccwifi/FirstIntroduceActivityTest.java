package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.chinamobile.cmccwifi.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstIntroduceActivityTest {

    @Test
    public void experienceNeedsAgreementThenOpensWelcome() {
        // The permissions flag given here must be passed on to WelcomeActivity.
        Intent in = new Intent().putExtra("isAgreeTemp", true).putExtra("is_agree_with_permissions", true);
        FirstIntroduceActivity a = Robolectric.buildActivity(FirstIntroduceActivity.class, in).setup().get();
        CheckBox box = (CheckBox) a.findViewById(R.id.checkbox_user_agreement);
        Button experience = (Button) a.findViewById(R.id.experience);
        // Experience is enabled only while the agreement box is checked.
        box.setChecked(false);
        assertFalse(experience.isEnabled());
        box.setChecked(true);
        assertTrue(experience.isEnabled());

        a.findViewById(R.id.user_agreement).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());

        // Experience must open WelcomeActivity with experience=agree and finish this screen.
        experience.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agree", next.getStringExtra("experience"));
        assertTrue(next.getBooleanExtra("is_agree_with_permissions", false));
        assertTrue(a.isFinishing());
    }
}
