package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class NativeActivityNewTest {

    /**
     * After the main screen got the client configuration: while loading, the page shows only its loading view under
     * its title; located and loaded, only its content, its banner above its services; an information item opens its
     * page with the user's data.
     */
    @Test
    public void meetingIconOpensMeetingAndInformationUnfoldsFoldsAndOpensTheConfiguredPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hosting.surroundings();
        Hosting.bindService();
        Hosting.loggedIn("13800000002");
        // As the first start leaves it once the user agrees (WelcomeActivity), which the ad requests need.
        ((CMCCApplication) app).getCmccManager().getMperferce().welcome_versioncode = 701216;
        // The main screen asks for the client configuration; once kept, the app says so (action_receive_config).
        Robolectric.buildActivity(MainActivity.class).setup();
        // Hosting.until waits for the broadcast. The page opened next reads the kept
        // configuration, so it must not start earlier.
        assertTrue(Hosting.until(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "action_receive_config".equals(sent.getAction()))));

        // Only created, so the loading state is checked before start and resume run.
        ActivityController<NativeActivityNew> started = Robolectric.buildActivity(NativeActivityNew.class).create();
        NativeActivityNew a = started.get();
        showsOnly(a, R.id.ll_loading);
        started.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Located, the page shows the marketing platform's advert (CP0230000006 of data/ads.txt) in its banner and,
        // below it on the screen, its city's services, under its title.
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        RecyclerView services = (RecyclerView) a.findViewById(R.id.recycleView);
        // Waits until the banner holds one advert and the list holds two services.
        assertTrue(Hosting.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1
                && services.getAdapter().getItemCount() == 2));
        View screen = a.getWindow().getDecorView();
        // Laid out at 480×800 so that getHeight and getLocationOnScreen give real values for the
        // order checks below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View title = a.findViewById(R.id.tv_title);
        assertEquals("北京市-北京市", ((TextView) title).getText().toString());
        showsOnly(a, R.id.ll_content);
        assertEquals(1, banner.getChildCount());
        // Top to bottom: title, banner, services. The services must end within the 800 px screen.
        assertTrue(banner.getHeight() > 0 && bottom(banner) <= top(services) && services.getHeight() > 0);
        assertTrue(title.getHeight() > 0 && bottom(title) <= top(banner) && bottom(services) <= screen.getHeight());
        a.findViewById(R.id.iv_meetting).performClick();
        assertEquals(MeetingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RecyclerView info = (RecyclerView) a.findViewById(R.id.imformation_recycleView);
        // Folded, the list holds 4 items. Unfolded it holds 8, and the label reads "收起". A second
        // tap (below) folds it back to 4.
        assertEquals(4, info.getAdapter().getItemCount());
        a.findViewById(R.id.ll_more_imformation).performClick();
        assertEquals(8, info.getAdapter().getItemCount());
        assertEquals("收起", ((TextView) a.findViewById(R.id.tv_more_imformation)).getText().toString());
        // Laid out so that the holder for position 5 exists. RecyclerView returns null for
        // positions it has not laid out.
        info.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        info.layout(0, 0, 480, 800);
        info.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), page.getComponent().getClassName());
        // The URL carries the logged-in number as userId, the IMEI and the tapped item's tag after
        // '#'.
        assertEquals("http://portal.example/wlansoft/upload/mm_information/index.html?userId=13800000002"
                + "&imei=" + Hosting.IMEI + "&chanelCode=cmcc#p_home/id=军事", page.getStringExtra("url"));
        a.findViewById(R.id.ll_more_imformation).performClick();
        assertEquals(4, info.getAdapter().getItemCount());
    }

    /**
     * Not located (the phone has no network fix), the page shows only its error view, its reload button with its
     * word; located again, a tap on it shows the loading view, then the city's page.
     */
    @Test
    public void failedLoadShowsOnlyTheErrorViewWhoseTapLoadsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hosting.surroundings();
        // Clearing the location client's stored settings leaves the phone without a fix.
        app.getSharedPreferences(LocationClient.SETTING_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Hosting.bindService();
        NativeActivityNew a = Robolectric.buildActivity(NativeActivityNew.class).setup().get();
        assertTrue(Hosting.until(() -> a.findViewById(R.id.ll_load_error).isShown()));
        showsOnly(a, R.id.ll_load_error);
        TextView reload = (TextView) a.findViewById(R.id.iv_reload);
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        assertEquals("retry", reload.getText().toString());
        // The reload button must be on screen, with a height, and end within the screen.
        assertTrue(reload.isShown() && reload.getHeight() > 0 && bottom(reload) <= screen.getHeight());

        // Sets up the surroundings again after the clearing above, so the reload gets a location.
        Hosting.surroundings();
        reload.performClick();
        showsOnly(a, R.id.ll_loading);
        assertTrue(Hosting.until(() -> a.findViewById(R.id.ll_content).isShown()));
        showsOnly(a, R.id.ll_content);
        assertEquals("北京市-北京市", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Of the loading, content and error views, only shown is visible; the title is, in every state. */
    private static void showsOnly(Activity a, int shown) {
        // Exactly one of the three state views is visible: the one passed as shown.
        for (int id : new int[] {R.id.ll_loading, R.id.ll_content, R.id.ll_load_error}) {
            assertEquals(id == shown, a.findViewById(id).getVisibility() == View.VISIBLE);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_title).getVisibility());
    }

    // Screen y of the view's top, the second value of getLocationOnScreen.
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }
}
