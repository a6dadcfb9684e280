package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HistoryRecordActivity;
import com.chinamobile.cmccwifi.activity.ManagerSetActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The month list the package screen's login history button opens. */
@RunWith(RobolectricTestRunner.class)
public class DateSelectorAdapterTest {

    @Test
    public void monthsReadAsYearAndMonthAndATapOpensThatMonthsHistory() {
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "";
        ManagerSetActivity screen = Robolectric.buildActivity(ManagerSetActivity.class).setup().get();
        screen.findViewById(R.id.login_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView months = (ListView) dialog.findViewById(R.id.date_list_view);
        // The dialog lists six months, with the current month at position 0.
        assertEquals(6, months.getAdapter().getCount());

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March is 2 and its row reads "3月". The extra passed on
        // is 1-based as well.
        int month = now.get(Calendar.MONTH) + 1;
        android.view.View first = months.getAdapter().getView(0, null, months);
        assertEquals(year + "年" + month + "月", ((TextView) first.findViewById(R.id.date)).getText().toString());

        // A tap closes the dialog and opens HistoryRecordActivity for that year and month.
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops anything
        // above it.
        first.performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(year, next.getIntExtra("year", 0));
        assertEquals(month, next.getIntExtra("month", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }
}
