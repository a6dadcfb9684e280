package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity open() {
        Hosting.bindService();
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void offlineFeedbackIsKeptForLaterAndTheScreenCloses() throws Exception {
        FeedbackActivity a = open();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        ((EditText) a.findViewById(R.id.idea_edittxt)).setText("slow login");
        a.findViewById(R.id.submit).performClick();
        assertTrue(a.isFinishing());
        File dir = new File(a.getFilesDir(), "datacollection");
        long end = System.currentTimeMillis() + 3000;
        while ((dir.list() == null || dir.list().length == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(dir.list()[0].startsWith("uploadCustQuestion.service@"));
    }

    @Test
    public void questionsAreExclusiveAndAnEmptyFormIsRefused() {
        FeedbackActivity a = open();
        CheckBox q1 = (CheckBox) a.findViewById(R.id.question1);
        CheckBox q3 = (CheckBox) a.findViewById(R.id.question3);
        q1.setChecked(true);
        q3.setChecked(true);
        assertFalse(q1.isChecked());
        q3.setChecked(false);
        ((EditText) a.findViewById(R.id.idea_edittxt)).setText("");

        a.findViewById(R.id.submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }
}
