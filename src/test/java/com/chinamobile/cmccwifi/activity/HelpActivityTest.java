package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.chinamobile.cmccwifi.Hosting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void questionsFromTheHelpFileOpenOneAtATime() {
        Hosting.bindService();
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ExpandableListView list = a.getExpandableListView();
        // At least three questions, so groups 0 and 1 both exist for the clicks below.
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 2);

        click(list, 0);
        assertTrue(list.isGroupExpanded(0));
        click(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // Opening group 1 closes group 0, so only one answer is open at a time.
        assertFalse(list.isGroupExpanded(0));
        click(list, 1);
        assertFalse(list.isGroupExpanded(1));
    }

    private static void click(ExpandableListView list, int group) {
        // Clicks go by flat position, not group index. Once group 0 is open with, say, 3 answers,
        // group 1 sits at flat position 4.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }
}
