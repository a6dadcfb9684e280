package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HotMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class HotMapCorrectActivityTest {

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString();
    }

    @Test
    public void correctionFromTheMapPopupNeedsATypeAndATextAndIsKept() throws Exception {
        // The phone is on mobile data, joined to no hotspot: no portal stands before the service.
        HotMapActivity map = WLANSelectorActivityTest.map(WLANSelectorActivityTest.nearby(), 0);
        map.popupView.findViewById(R.id.tv_correct).performClick();
        HotMapCorrectActivity form = Robolectric.buildActivity(HotMapCorrectActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择反馈类型", tip());

        // A type without a text: the service refuses it, and the form says why.
        form.findViewById(R.id.radio2).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        Hosting.until(() -> "Please describe what is wrong".equals(tip()));
        assertEquals("Please describe what is wrong", tip());

        ((EditText) form.findViewById(R.id.ed_content)).setText("Closed for renovation");
        form.findViewById(R.id.btn_submit).performClick();
        Hosting.until(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals("2:Closed for renovation", Server.state().get("hotspots.correction.0010.0100.100.001"));
    }

    @Test
    public void locationCorrectionKeepsItsTextAndThePointPickedOnTheMapApart() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        // as the map's confirm sends a type 1 correction back with the point picked
        Intent picked = new Intent(RuntimeEnvironment.getApplication(), HotMapCorrectActivity.class)
                .putExtra("errorTypeInt", 1).putExtra("content", "Entrance moved")
                .putExtra("Latitude", "39.9125").putExtra("Longitude", "116.4118")
                .putExtra("nameAndNasid", "APM Mall;0010.0100.100.002");
        HotMapCorrectActivity form = Robolectric.buildActivity(HotMapCorrectActivity.class, picked).setup().get();
        form.findViewById(R.id.btn_submit).performClick();
        Hosting.until(form::isFinishing);
        assertEquals("1:Entrance moved;39.9125;116.4118", Server.state().get("hotspots.correction.0010.0100.100.002"));
    }
}
