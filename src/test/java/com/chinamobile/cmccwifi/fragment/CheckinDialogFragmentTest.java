package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.view.UserSignInRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in result, shown as the sign-in page shows it: the result, the sign-in button's id (kept off meanwhile), tag 1. */
@RunWith(RobolectricTestRunner.class)
public class CheckinDialogFragmentTest {

    private FragmentActivity host;
    private Button checkinButton;

    /**
     * The host holds a disabled button carrying the check-in id, which the dialog must find
     * through "ClickID" and enable again. The keys "checkinMoudle", "ClickID" and "tag" have to
     * match the fragment's spelling exactly.
     */
    private Dialog show(String theDayScore, String nextDayScore, String info) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        checkinButton = new Button(host);
        checkinButton.setId(R.id.check_in_entry);
        checkinButton.setEnabled(false);
        host.setContentView(checkinButton);
        CheckinModule result = new CheckinModule();
        result.setTheDayScore(theDayScore);
        result.setNextDayScore(nextDayScore);
        result.setCheckinedInfo(info);
        Bundle args = new Bundle();
        args.putSerializable("checkinMoudle", result);
        args.putInt("ClickID", checkinButton.getId());
        args.putInt("tag", 1);
        CheckinDialogFragment f = new CheckinDialogFragment();
        f.setArguments(args);
        f.show(host.getSupportFragmentManager(), "checkinSuccess");
        // show() only queues the transaction; idling the main looper runs it so getDialog()
        // returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return f.getDialog();
    }

    private static String info(Dialog d) {
        return ((TextView) d.findViewById(R.id.checkin_info)).getText().toString();
    }

    @Test
    public void alreadySignedInShowsTheNoticeAndClosingFreesTheButton() {
        // Null scores still show only the info text.
        Dialog d = show(null, null, "今天已经签到过了");
        assertEquals("今天已经签到过了", info(d));
        d.findViewById(R.id.checkin_dialog_cancel).performClick();
        assertFalse(d.isShowing());
        // Closing has to enable the button named by "ClickID", or the page stays locked.
        assertTrue(checkinButton.isEnabled());
    }

    @Test
    public void signedInShowsTheScoreAndTheRulesLinkOpensThem() {
        Dialog d = show("5", "10", "签到成功，获得5米币");
        assertEquals("签到成功，获得5米币", info(d));
        d.findViewById(R.id.checkin_support).performClick();
        assertEquals(UserSignInRuleActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
