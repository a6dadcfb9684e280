package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.EditText;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotSearchListActivityTest {

    private HotSearchListActivity open() {
        Hosting.bindService();
        // The city list that the start fills from the bundled data.
        ContentValues city = new ContentValues();
        city.put("cid", 1);
        city.put("pid", 1);
        city.put("city_name", CMCCProviderHelper.encodeContent("Beijing"));
        city.put("city_pinyin", CMCCProviderHelper.encodeContent("beijing"));
        city.put("is_default", "0");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.chinamobile.cmccwifi/table_city"), city);
        return Robolectric.buildActivity(HotSearchListActivity.class).setup().get();
    }

    @Test
    public void cityChoiceOpensTheCitySelector() {
        HotSearchListActivity a = open();
        a.findViewById(R.id.city_text).performClick();
        assertEquals(CitySelectorActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void emptyOrPercentOnlyKeywordsAreNotSearched() {
        HotSearchListActivity a = open();
        ((EditText) a.findViewById(R.id.keywords)).setText(" ");
        a.findViewById(R.id.select_btn).performClick();
        Dialog empty = ReflectionHelpers.getField(a, "progressDialog");
        assertTrue(empty.isShowing());
        assertEquals(null, ReflectionHelpers.getField(a, "searchKeyword"));

        ((EditText) a.findViewById(R.id.keywords)).setText("%%");
        a.findViewById(R.id.select_btn).performClick();
        Dialog percent = ReflectionHelpers.getField(a, "progressDialog");
        assertTrue(percent != empty && percent.isShowing());
        assertEquals("", ReflectionHelpers.getField(a, "searchKeyword"));
    }
}
