package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoamingRatesActivityTest {

    /** Waits for a load of the rates list to be shown and gives the first rate's place. */
    static String firstRate(Activity a) throws Exception {
        for (int i = 0; i < 500 && ReflectionHelpers.getField(a, "adapter") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BaseAdapter rates = ReflectionHelpers.getField(a, "adapter");
        ListView list = (ListView) a.findViewById(R.id.roam_rates_list_view);
        View row = rates.getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tv_roam_addr)).getText().toString()
                + "|" + ((TextView) row.findViewById(R.id.hot_name)).getText().toString();
    }

    @Test
    public void showsHongKongFirstAndAPickedCityIsSearched() throws Exception {
        RoamingHotspotActivity2Test.clear();
        RoamingHotspotActivity2Test.country("HK", "Hong Kong", "CSL");
        // Two Hong Kong rows with different SSIDs make one rate row that lists both operators,
        // each ending in a newline.
        RoamingHotspotActivity2Test.country("HK", "Hong Kong", "PCCW");
        RoamingHotspotActivity2Test.country("JP", "Japan", "Wi2");
        RoamingHotspotActivity2Test.city("JP", "Tokyo", "");
        // as the settings screen opens it
        RoamingRatesActivity a = Robolectric.buildActivity(RoamingRatesActivity.class,
                new Intent().putExtra("isRoamOrRates", "rates")).setup().get();
        EditText place = (EditText) a.findViewById(R.id.et_choose_city);
        assertEquals("Hong Kong", place.getText().toString());
        // With no place picked, Hong Kong is shown first.
        assertEquals("Hong Kong|CSL\nPCCW\n", firstRate(a));

        place.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamingHotspotActivity2.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened in its rates mode, whatever extra opened this screen.
        assertEquals("isRates", pick.intent.getStringExtra("isRoamOrRates"));

        // Result code 1 with name, code and city; the field then reads "Japan , Tokyo".
        shadowOf(a).receiveResult(pick.intent, 1,
                new Intent().putStringArrayListExtra("selected_city", new ArrayList<>(Arrays.asList("Japan", "JP", "Tokyo"))));
        assertEquals("Japan , Tokyo", place.getText().toString());
        assertEquals("Japan / Tokyo|Wi2\n", firstRate(a));
    }
}
