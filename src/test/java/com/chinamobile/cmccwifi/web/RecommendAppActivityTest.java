package com.chinamobile.cmccwifi.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Without any network, so that the list request to the portal is not sent. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppActivityTest {

    /**
     * Collects every TextView's text depth-first, since the alert's layout nesting is not fixed
     * here.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void offlineShowsTheNoNetworkAlertAndBackCloses() {
        Hosting.bindService();
        ActivityController<RecommendAppActivity> c = Robolectric.buildActivity(RecommendAppActivity.class);
        // Every network is marked disconnected before setup(), so onCreate already finds none and
        // shows the alert.
        for (NetworkInfo info : ((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        RecommendAppActivity a = c.setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Only the text is checked, wherever it sits in the dialog's view tree.
        assertTrue(texts(alert.getWindow().getDecorView(), new ArrayList<String>())
                .contains(a.getString(R.string.no_available_network)));

        // Back must finish the page even while the alert is showing.
        a.findViewById(R.id.back_linear).performClick();
        assertTrue(a.isFinishing());
    }
}
