package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity open() {
        Hosting.bindService();
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void questionsAreExclusiveAndAnEmptyFormIsRefused() {
        FeedbackActivity a = open();
        CheckBox q1 = (CheckBox) a.findViewById(R.id.question1);
        CheckBox q3 = (CheckBox) a.findViewById(R.id.question3);
        q1.setChecked(true);
        // The questions are single choice: checking question 3 unchecks question 1.
        q3.setChecked(true);
        assertFalse(q1.isChecked());
        // With no question checked and no text, the form is empty.
        q3.setChecked(false);
        ((EditText) a.findViewById(R.id.idea_edittxt)).setText("");

        a.findViewById(R.id.submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    /** The question the feedback service kept whose text is desc, or null. */
    private static String kept(String desc) {
        // The service keeps records as feedback.1 to feedback.<count>, each ending in "|" plus the
        // text. With no count stored, nothing matches and null is returned.
        int count = Integer.parseInt(Server.state().getOrDefault("feedback.count", "0"));
        for (int i = 1; i <= count; i++) {
            if (Server.state().get("feedback." + i).endsWith("|" + desc)) {
                return Server.state().get("feedback." + i);
            }
        }
        return null;
    }

    @Test
    public void fromSetUpAnEmptyFormGetsItsTipAndAQuestionWithAContactIsSentAndKept() throws Exception {
        Hosting.bindService();
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        setUp.findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.alert_feedback_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());

        ((CheckBox) a.findViewById(R.id.question2)).setChecked(true);
        ((EditText) a.findViewById(R.id.idea_edittxt)).setText("the map page is slow to open");
        ((EditText) a.findViewById(R.id.contact_information_edittxt)).setText("13800000002");
        a.findViewById(R.id.submit).performClick();
        // The screen closes at once, before the service has the question, hence the wait.
        assertTrue(a.isFinishing());
        assertTrue(Hosting.until(() -> kept("the map page is slow to open") != null));
        // The fields are separated by "|": the chosen question's number first, the contact third,
        // the text last.
        assertEquals("2|6|13800000002|the map page is slow to open", kept("the map page is slow to open"));
    }

    @Test
    public void aQuestionKeptOfflineIsSentOnceOnline() throws Exception {
        FeedbackActivity a = open();
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile NetworkInfo is kept before the networks are cleared, so it can be restored
        // below.
        NetworkInfo mobile = network.getActiveNetworkInfo();
        shadowOf(network).clearAllNetworks();
        ((EditText) a.findViewById(R.id.idea_edittxt)).setText("no signal in the subway");
        a.findViewById(R.id.submit).performClick();
        // Without a network, the question is written as one file under files/datacollection.
        File dir = new File(a.getFilesDir(), "datacollection");
        assertTrue(Hosting.until(() -> dir.list() != null && dir.list().length == 1));

        // Mobile data comes back: the service sends what was kept.
        shadowOf(network).addNetwork(ShadowNetwork.newInstance(1), mobile);
        shadowOf(network).setActiveNetworkInfo(mobile);
        // The connectivity broadcast triggers the send. Success means the service has the question
        // and the file is gone.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Hosting.until(() -> kept("no signal in the subway") != null && dir.list().length == 0));
    }
}
