package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.NumberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The yellow pages offline: the home lists the bundled categories and a search finds a bundled number. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
        idleUntil(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        assertTrue(texts(categories), texts(categories).contains("紧急求助|") && texts(categories).contains("银行|"));

        EditText input = (EditText) home.findViewById(com.chinamobile.cmccwifi.R.id.et_search_input);
        input.setText("急救");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(com.chinamobile.cmccwifi.R.id.lv_search_result);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row), texts(row).contains("急救中心|"));
        assertEquals("120", ((NumberEntity) list.getAdapter().getItem(0)).getPhones().get(0).getPhone());
    }
}
