package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CitySelectorActivityTest {

    private static void city(int cid, String name, String pinyin) {
        ContentValues city = new ContentValues();
        city.put("cid", cid);
        city.put("pid", 1);
        city.put("city_name", CMCCProviderHelper.encodeContent(name));
        city.put("city_pinyin", CMCCProviderHelper.encodeContent(pinyin));
        city.put("is_default", "0");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.chinamobile.cmccwifi/table_city"), city);
    }

    /** Opened as the hotspot search opens it, offline: the city list fills, the located city is "failed". */
    private static CitySelectorActivity open() throws Exception {
        ActivitiesListActivityTest.offline();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
        city(1, "北京", "beijing");
        city(2, "保定", "baoding");
        city(3, "安庆", "anqing");
        CitySelectorActivity a = Robolectric.buildActivity(CitySelectorActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        for (int i = 0; i < 100 && a.getListView().getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(a.getString(R.string.getcity_failed), ((TextView) a.findViewById(R.id.city_by_gps)).getText().toString());
        return a;
    }

    private static CityModule chosen(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return (CityModule) shadowOf(a).getResultIntent().getSerializableExtra("selected_city");
    }

    @Test
    public void citiesUnderTheirLetterAndAPickIsStoredAndReturned() throws Exception {
        CitySelectorActivity a = open();
        ListView list = a.getListView();
        assertEquals(5, list.getAdapter().getCount());
        View header = list.getAdapter().getView(2, null, list);
        assertEquals("B", ((TextView) header.findViewById(R.id.city_tag_text)).getText().toString());
        assertFalse(list.getAdapter().isEnabled(2));
        assertEquals("保定", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.city_text)).getText().toString());

        list.performItemClick(null, 4, 4);
        assertEquals(1, chosen(a).getCid());
        assertEquals(1, new CityManager().getDefaultCity(a.getContentResolver()).getCid());
    }

    @Test
    public void searchByLetterOrByNameAndAnEmptyKeywordIsRefused() throws Exception {
        CitySelectorActivity a = open();
        EditText keyword = (EditText) a.findViewById(R.id.city_keyword);
        ListView results = (ListView) a.findViewById(R.id.search_list);

        keyword.setText(" ");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(a.getString(R.string.not_keywords), AboutActivityTest.toastText());

        keyword.setText("b");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_mode).getVisibility());
        assertEquals(2, results.getAdapter().getCount());

        keyword.setText("x");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_empty).getVisibility());

        keyword.setText("安庆");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals(3, chosen(a).getCid());
    }
}
