package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.view.WLANSelectorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotSearchListActivityTest {

    /**
     * The bundled cities must be filled before start, since the start takes its city from them.
     */
    private HotSearchListActivity open() throws Exception {
        // The city list that the start fills from the bundled data.
        CitySelectorActivityTest.bundledCities();
        return Robolectric.buildActivity(HotSearchListActivity.class).setup().get();
    }

    @Test
    public void opensOnTheFirstBundledCityWhoseTapOpensTheCitySelector() throws Exception {
        HotSearchListActivity a = open();
        // The screen opens on the first bundled city.
        assertEquals("北京", ((TextView) a.findViewById(R.id.city_text)).getText().toString());
        a.findViewById(R.id.city_text).performClick();
        assertEquals(CitySelectorActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void emptyOrPercentOnlyKeywordsAreNotSearched() throws Exception {
        HotSearchListActivity a = open();
        ((EditText) a.findViewById(R.id.keywords)).setText(" ");
        a.findViewById(R.id.select_btn).performClick();
        // A blank keyword shows a dialog and leaves searchKeyword null, so nothing is searched.
        Dialog empty = ReflectionHelpers.getField(a, "progressDialog");
        assertTrue(empty.isShowing());
        assertEquals(null, ReflectionHelpers.getField(a, "searchKeyword"));

        ((EditText) a.findViewById(R.id.keywords)).setText("%%");
        a.findViewById(R.id.select_btn).performClick();
        Dialog percent = ReflectionHelpers.getField(a, "progressDialog");
        // "%%" leaves an empty keyword rather than null, and a new dialog is shown rather than the
        // first one again.
        assertTrue(percent != empty && percent.isShowing());
        assertEquals("", ReflectionHelpers.getField(a, "searchKeyword"));
    }

    /** Types the keyword, taps search and waits for the count of what it found. */
    private static ListAdapter search(HotSearchListActivity a, String keyword, int found) throws Exception {
        ((EditText) a.findViewById(R.id.keywords)).setText(keyword);
        a.findViewById(R.id.select_btn).performClick();
        // The "$total" placeholder in the string is replaced by the found count, for example 5.
        String total = a.getString(R.string.search_total).replace("$total", String.valueOf(found));
        // The total toast comes after the asynchronous search, so the test waits for it.
        Hosting.until(() -> total.equals(AboutActivityTest.toastText()));
        assertEquals(total, AboutActivityTest.toastText());
        return WLANSelectorActivityTest.rows((ListView) a.findViewById(R.id.hot_search_list_view));
    }

    @Test
    public void searchInAChosenCityByTwoKeywordsKeepsThemInTheHistory() throws Exception {
        HotAroundListActivity nearby = WLANSelectorActivityTest.nearby();
        // History is emptied first, so the two keywords below are its only entries, in order.
        CMCCProviderHelper.deleteSearchHistory(nearby.getContentResolver());
        nearby.findViewById(R.id.keywords).performClick();
        // Opened with the very intent the nearby screen started, as in the app.
        HotSearchListActivity a = Robolectric.buildActivity(HotSearchListActivity.class,
                shadowOf(nearby).getNextStartedActivityForResult().intent).setup().get();

        // The city: the selector (locating the phone in Beijing through the nearby service), "shang" → 上海.
        Hosting.until(() -> CMCCProviderHelper.getAllCity(a.getContentResolver(), true).size() >= 7);
        a.findViewById(R.id.city_text).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        CitySelectorActivity cities = Robolectric.buildActivity(CitySelectorActivity.class, pick.intent).setup().get();
        TextView located = cities.findViewById(R.id.city_by_gps);
        // The located city arrives asynchronously.
        Hosting.until(() -> "北京".equals(located.getText().toString()));
        assertEquals("北京", located.getText().toString());
        ((EditText) cities.findViewById(R.id.city_keyword)).setText("shang");
        cities.findViewById(R.id.search_btn).performClick();
        ((ListView) cities.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        // The selector's result is handed back as if it had returned.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) a.findViewById(R.id.city_text)).getText().toString());

        ListAdapter stations = search(a, "station", 5);
        assertEquals(5, stations.getCount());
        // A row shows the name as the list writes it, in lower case with the keyword marked.
        TextView first = stations.getView(0, null, a.findViewById(R.id.hot_search_list_view))
                .findViewById(R.id.hot_title);
        // The row writes the name in lower case, while getName keeps the stored case, as the next
        // assertion shows.
        assertEquals("people's square station", first.getText().toString());
        assertEquals("Hongqiao Railway Station", ((HotInfoModule) stations.getItem(4)).getName());
        ListAdapter museums = search(a, "Museum", 1);
        assertEquals("Shanghai Museum", ((HotInfoModule) museums.getItem(0)).getName());

        // Both keywords are in the history, the latest first; a blank keyword is not searched.
        a.findViewById(R.id.clear_keyword).performClick();
        ListAdapter history = ((ListView) a.findViewById(R.id.search_history_list_view)).getAdapter();
        assertEquals("Museum", history.getItem(0));
        assertEquals("station", history.getItem(1));
        ((EditText) a.findViewById(R.id.keywords)).setText(" ");
        a.findViewById(R.id.select_btn).performClick();
        // The blank keyword is answered by a tip dialog rather than a search.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tip_text);
        assertEquals(a.getString(R.string.not_keywords), tip.getText().toString());
    }
}
