package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivity2Test {

    @Test
    public void consentIsKeptOnlyWithDoNotAskAgainChecked() {
        Hosting.bindService();
        CMCCManager manager = ((CMCCApplication) RuntimeEnvironment.getApplication()).getCMCCManager();
        // Both screens are built up front. b is used after a has finished, with its box left as it
        // starts.
        UserAgreementActivity2 a = Robolectric.buildActivity(UserAgreementActivity2.class).setup().get();
        UserAgreementActivity2 b = Robolectric.buildActivity(UserAgreementActivity2.class).setup().get();
        CheckBox notAgain = (CheckBox) a.findViewById(R.id.check_not_notify);
        // The box starts checked.
        assertTrue(notAgain.isChecked());
        notAgain.setChecked(false);
        a.findViewById(R.id.consent).performClick();
        assertTrue(a.isFinishing());
        // Consenting with the box cleared finishes the page but stores no agreement.
        assertFalse(manager.getMperferce().is_agree_with_permissions);

        // (the looper is not run on: the Application would hand the saved setting on to the server)
        b.findViewById(R.id.consent).performClick();
        // b's box was never cleared, so this consent is stored.
        assertTrue(manager.getMperferce().is_agree_with_permissions);
    }

    @Test
    public void refuseClosesThePage() {
        UserAgreementActivity2 a = Robolectric.buildActivity(UserAgreementActivity2.class).setup().get();
        a.findViewById(R.id.refuse).performClick();
        assertTrue(a.isFinishing());
    }
}
