package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.DBHelper;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.location.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The yellow pages offline (the bundled categories and numbers) and online (the SDK's server's). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test on a phone where the yellow pages never ran: the SDK's singletons would keep an earlier one's data. */
    @Before
    public void freshInstall() {
        for (Class<?> kept : new Class<?>[] {DBHelper.class, CatalogDBManager.class, ServiceDBManager.class,
                NumbersDBManager.class, CityDBManager.class, ProvinceDBManager.class, CacheFileToSD.class}) {
            ReflectionHelpers.setStaticField(kept, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(YellowPageSharePreferences.class, "yPageSharePreferences", null);
        ReflectionHelpers.setStaticField(YellowPageSharePreferences.class, "sp", null);
        ReflectionHelpers.setStaticField(LocationUtils.class, "locationUtils", null);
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

    /** The first row of the list whose texts hold text, or -1. */
    private static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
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
        assertTrue(row(list, "匪警|") >= 0 && row(list, "火警|") >= 0);
        int first = row(list, "急救中心|");

        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        NumSvcDetailActivity detail = Robolectric.buildActivity(NumSvcDetailActivity.class,
                shadowOf(numbers).getNextStartedActivity()).setup().get();
        detail.findViewById(com.chinamobile.cmccwifi.R.id.layout_detail_phoneinfo).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:120", dial.getDataString());
    }

    /** Back cancels the home's loading dialog, and the city is tapped before the data is in: the chooser opens. */
    @Test
    public void theCityTappedWhileTheHomeLoadsOpensTheChooser() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(View.GONE, home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility());
        home.findViewById(com.chinamobile.cmccwifi.R.id.layout_city_press).performClick();
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE));
    }

    /** The chooser on a phone whose yellow pages hold no data yet: it lays out the bundled municipalities and provinces. */
    @Test
    public void theChooserWithNoDataYetListsTheBundledProvinces() {
        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        assertTrue(find(chooser.findViewById(com.chinamobile.cmccwifi.R.id.layout_municipality), "北京") != null);
        assertTrue(row((ListView) chooser.findViewById(com.chinamobile.cmccwifi.R.id.lv_city_list), "广东|") >= 0);
    }

    /** The city chooser as the home opens it: the city tapped comes back to the home (cell as the chooser lays it). */
    private static void choose(MainActivity home, java.util.function.Function<ChooseCityActivity, View> tap) {
        home.findViewById(com.chinamobile.cmccwifi.R.id.layout_city_press).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, open).setup().get();
        tap.apply(chooser).performClick();
        shadowOf(home).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Online at Wangfujing: the home offers the located city (北京) instead of its default (广州), and it is taken;
     * then the chooser takes a municipality (天津), and a search there finds its pages; then a province's city
     * (广东's 深圳) from the province's pop-up.
     */
    @Test
    public void theLocatedCityIsOfferedThenTheChooserTakesAMunicipalityThenAProvincesCity() throws Exception {
        Hosting.surroundings();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        TextView city = (TextView) home.findViewById(com.chinamobile.cmccwifi.R.id.tv_city_name);
        assertTrue(Hosting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "GPS定位到您当前在北京,一键切换吗？"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals("广州", city.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", city.getText().toString());

        choose(home, chooser -> (View) find(chooser.findViewById(com.chinamobile.cmccwifi.R.id.layout_municipality),
                "天津").getParent());
        assertEquals("天津", city.getText().toString());

        ListView found = (ListView) search(home, "医院").findViewById(com.chinamobile.cmccwifi.R.id.lv_search_result);
        assertTrue(Hosting.until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0));
        assertEquals("和平区人民医院", ((NumberEntity) found.getAdapter().getItem(0)).getName());

        choose(home, chooser -> {
            ListView provinces = (ListView) chooser.findViewById(com.chinamobile.cmccwifi.R.id.lv_city_list);
            int guangdong = row(provinces, "广东|");
            provinces.performItemClick(provinces.getAdapter().getView(guangdong, null, provinces), guangdong, guangdong);
            return (View) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "深圳").getParent();
        });
        assertEquals("深圳", city.getText().toString());
    }

    /**
     * Online, as the host starts it: the home lists the city's categories from the SDK's server (Guangzhou's, of
     * stubs/server/data/yellowpage.json), a category fetches its numbers, a search finds one, and the call link of
     * a number's page, the search result's and the category's, dials it.
     */
    @Test
    public void onlineTheServersCategoriesNumbersAndSearchShowAndANumberIsDialled() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        View name = find(home.findViewById(com.chinamobile.cmccwifi.R.id.ll_all_svc), "医疗健康");
        ((View) name.getParent().getParent()).performClick();
        NumSvcActivity numbers = Robolectric.buildActivity(NumSvcActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) numbers.findViewById(com.chinamobile.cmccwifi.R.id.lv_num_svc);
        assertTrue(Hosting.until(() -> row(list, "越秀区人民医院|") >= 0 && row(list, "市预约挂号中心|") >= 0));

        SearchResultActivity results = search(home, "妇幼");
        ListView found = (ListView) results.findViewById(com.chinamobile.cmccwifi.R.id.lv_search_result);
        assertTrue(Hosting.until(() -> found.getAdapter() != null));
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("天河区妇幼保健院", ((NumberEntity) found.getAdapter().getItem(0)).getName());

        // the search result's number page, and a category's
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("tel:02055501002", dialled(shadowOf(results).getNextStartedActivity()));
        int hospital = row(list, "越秀区人民医院|");
        list.performItemClick(list.getAdapter().getView(hospital, null, list), hospital, hospital);
        assertEquals("tel:02055501001", dialled(shadowOf(numbers).getNextStartedActivity()));
    }

    /**
     * A number page opened while the network was down: once it is back, refresh loads the page, and then its call
     * link dials and a link to another site opens in the browser, not in the page.
     */
    @Test
    public void afterARefreshTheCallLinkDialsAndAnotherSiteOpensInTheBrowser() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        H5Activity page = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("urltype", 2).putExtra("pageId", "1002")
                .putExtra("url", "http://pim.yellowpage.example/wap/plugs/yellow.php?type=changyong&pageId=1002")).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        page.findViewById(com.chinamobile.cmccwifi.R.id.bt_no_network).performClick();
        WebView web = (WebView) page.findViewById(com.chinamobile.cmccwifi.R.id.wv_h5);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:120");
        assertEquals("tel:120", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/", browser.getDataString());
    }

    /** The location goes, for this request only, to the host of the page opened, to no other. */
    @Test
    public void onlyThePageOpenedGetsTheLocationForThisRequest() {
        H5Activity page = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("urltype", 1)
                .putExtra("url", "http://pim.yellowpage.example/wap/plugs/yellow.php")).setup().get();
        WebView web = (WebView) page.findViewById(com.chinamobile.cmccwifi.R.id.wv_h5);
        StringBuilder got = new StringBuilder();
        for (String origin : new String[] {"http://pim.yellowpage.example/", "http://www.example.com/"}) {
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, keep) -> got.append(allow + " " + keep + ";"));
        }
        assertEquals("true false;false false;", got.toString());
    }

    /** Online in 天津, whose one category leaves the table's row of two a free cell: the home shows it. */
    @Test
    public void aCityWithOneCategoryShowsItsHome() throws Exception {
        YellowPageSharePreferences.getInstance(RuntimeEnvironment.getApplication()).citySave2SPs("天津");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosting.until(() -> home.findViewById(com.chinamobile.cmccwifi.R.id.fl_main).getVisibility() == View.VISIBLE);
        View categories = home.findViewById(com.chinamobile.cmccwifi.R.id.ll_all_svc);
        assertTrue(texts(categories), texts(categories).contains("医疗健康|"));
    }

    /** The words typed into the home's search box and sent: the results' screen that it opens. */
    private static SearchResultActivity search(MainActivity home, String words) {
        EditText input = (EditText) home.findViewById(com.chinamobile.cmccwifi.R.id.et_search_input);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        return Robolectric.buildActivity(SearchResultActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    /** The number that a number page, opened by open, dials (ACTION_DIAL) when its call link is tapped. */
    private static String dialled(Intent open) throws Exception {
        H5Activity page = Robolectric.buildActivity(H5Activity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(com.chinamobile.cmccwifi.R.id.wv_h5);
        // The page the web view loads, and the call link on it that the user taps.
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher call = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(html);
        assertTrue(html, call.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call.group(1));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }
}
