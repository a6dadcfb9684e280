package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.zentezo.yellowpage.entity.NumberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The yellow pages offline: the home lists the bundled categories and a search finds a bundled number. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void homeListsCategoriesAndASearchFindsANumber() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View categories = home.findViewById(com.chinamobile.cmccwifi.R.id.ll_all_svc);
        Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        assertTrue(texts(categories), texts(categories).contains("紧急求助|") && texts(categories).contains("银行|"));

        EditText input = (EditText) home.findViewById(com.chinamobile.cmccwifi.R.id.et_search_input);
        input.setText("急救");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(com.chinamobile.cmccwifi.R.id.lv_search_result);
        Hosting.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row), texts(row).contains("急救中心|"));
        assertEquals("120", ((NumberEntity) list.getAdapter().getItem(0)).getPhones().get(0).getPhone());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Offline, as the host starts it: an empty search gets its tip; a category lists its numbers; one dials. */
    @Test
    public void aCategoryListsItsNumbersAndANumberIsDialled() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        EditText input = (EditText) home.findViewById(com.chinamobile.cmccwifi.R.id.et_search_input);
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("亲，请先输入搜索关键字！！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // the category's cell (its name's row) is what takes the tap
        View name = find(home.findViewById(com.chinamobile.cmccwifi.R.id.ll_all_svc), "紧急求助");
        ((View) name.getParent().getParent()).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        NumSvcActivity numbers = Robolectric.buildActivity(NumSvcActivity.class, category).setup().get();
        ListView list = (ListView) numbers.findViewById(com.chinamobile.cmccwifi.R.id.lv_num_svc);
        StringBuilder names = new StringBuilder();
        int first = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = texts(list.getAdapter().getView(i, null, list));
            names.append(row);
            first = first < 0 && row.contains("急救中心|") ? i : first;
        }
        assertTrue(names.toString(), names.toString().contains("匪警|") && names.toString().contains("火警|"));

        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        NumSvcDetailActivity detail = Robolectric.buildActivity(NumSvcDetailActivity.class,
                shadowOf(numbers).getNextStartedActivity()).setup().get();
        detail.findViewById(com.chinamobile.cmccwifi.R.id.layout_detail_phoneinfo).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:120", dial.getDataString());
    }
}
